/*
 * Holds the latest version details, the analytics batching, error and retry settings, and the
 * supported app request configs; equality and copy come from the data class.
 */
package feature.config.model

import core.model.config.RequestConfig

data class TMazingConfig(
    val latestVersion: String,
    val latestUpdateDescription: String,
    val analyticsBatchSize: Int,
    val analyticsCollectPeriodInSeconds: Int,
    val analyticsErrorsThreshold: Int,
    val analyticsRetryTimeoutInSeconds: Int,
    val supportedApps: List<RequestConfig>
) {
    companion object {
        /**
         * Fixed instance with batches of 500, collection every 15 seconds, an error threshold of
         * 3, a retry after 120 seconds, and apps from RequestConfig.defaultSupportedApps().
         */
        val DEFAULT = TMazingConfig(
            latestVersion = "1.2.10",
            latestUpdateDescription = "Доступно обновление T-Mazing. Скачать можно на нашем сайте https://vendor.example/apps",
            analyticsBatchSize = 500,
            analyticsCollectPeriodInSeconds = 15,
            analyticsErrorsThreshold = 3,
            analyticsRetryTimeoutInSeconds = 120,
            supportedApps = RequestConfig.defaultSupportedApps()
        )
    }
}
