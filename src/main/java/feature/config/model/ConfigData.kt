/*
 * The config as the server sends it: the app version and update text, the analytics batch size,
 * period, error threshold and retry timeout, and the supported apps, each given by a path.
 */
package feature.config.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigData(
    val mobileVersion: String,
    val latestUpdateDescription: String,
    val analyticsBatchSize: Int,
    val analyticsCollectPeriodInSeconds: Int,
    val analyticsErrorsThreshold: Int,
    val analyticsRetryTimeoutInSeconds: Int,
    val supportedApps: List<RequestConfigInput>,
)

@Serializable
data class RequestConfigInput(
    val xAppVersion: String,
    val xAppDevice: String,
    val xPlatformVersion: String,
    val path: String,
    val packageName: String,
)
