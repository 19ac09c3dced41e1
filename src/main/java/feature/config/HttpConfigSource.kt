/*
 * Fetches config data with one GET to a configured URL, switching to an injected context and
 * parsing the response with the ConfigData serializer.
 */
package feature.config

import core.network.http.executeAndParse
import feature.config.model.ConfigData
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * When no url is passed, the default is read from DefaultConfigUrl once per instance, at
 * construction.
 */
internal class HttpConfigSource(
    private val json: Json,
    private val context: CoroutineContext,
    private val client: OkHttpClient,
    private val url: String = DefaultConfigUrl.get(),
) : ConfigSource {

    /**
     * Runs on the injected context so the network call never blocks the caller's thread.
     */
    override suspend fun fetch(): ConfigData = withContext(context) {
        // A builder with only a url set yields a GET request; the call is then executed and parsed
        // in one step.
        Request.Builder()
            .url(url)
            .build()
            .let(client::newCall)
            .executeAndParse(json, ConfigData.serializer())
    }
}
