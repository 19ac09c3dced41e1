/*
 * One supported app from the server's list, with its request headers, an endpoint and its package
 * name. The default list of such apps is empty.
 */
package core.model.config

import common.network.HttpEndpoint
import core.apps.model.AppItem
import kotlinx.serialization.Serializable

@Serializable
data class RequestConfig(
    val xAppVersion: String,
    val xAppDevice: String,
    val xPlatformVersion: String,
    val endpoint: HttpEndpoint,
    override val packageName: String,
) : AppItem {
    companion object {
        fun defaultSupportedApps(): List<RequestConfig> = emptyList()
    }
}
