/*
 * Gives the server base URL from server.url, or a fixed default, plus its config path.
 */
package feature.config

object DefaultConfigUrl {
    fun server(): String = System.getProperty("server.url") ?: "https://app-api.vendor.example/api/v1"

    fun get() = "${server()}/config"
}
