/*
 * Turns fetched config data into TMazingConfig. The version, update-description and analytics
 * fields are copied across, and each supported-app input becomes a RequestConfig through
 * toRequestConfig, which also builds that app's endpoint.
 */
package feature.config.model

import common.network.HttpEndpoint
import core.model.config.RequestConfig

fun toRequestConfig(input: RequestConfigInput): RequestConfig {
    return input.run {
        // The endpoint is the fixed v1 API base with path appended as written, without escaping.
        RequestConfig(
            xAppVersion = xAppVersion,
            xAppDevice = xAppDevice,
            xPlatformVersion = xPlatformVersion,
            endpoint = HttpEndpoint("https://app-api.vendor.example/api/v1/${path}"),
            packageName = packageName
        )
    }
}

object ConfigMapper {
    fun toConfig(data: ConfigData) = data.run {
        // mobileVersion is exposed as latestVersion. supportedApps keeps its order and size, so an
        // empty input list gives an empty list.
        TMazingConfig(
            latestVersion = mobileVersion,
            latestUpdateDescription = latestUpdateDescription,
            analyticsBatchSize = analyticsBatchSize,
            analyticsCollectPeriodInSeconds = analyticsCollectPeriodInSeconds,
            analyticsErrorsThreshold = analyticsErrorsThreshold,
            analyticsRetryTimeoutInSeconds = analyticsRetryTimeoutInSeconds,
            supportedApps = supportedApps.map(::toRequestConfig)
        )
    }
}
