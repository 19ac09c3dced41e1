/*
 * Queues analytics events in memory and posts them as JSON to the server's statistics path.
 * addEvent appends only while collecting is on. refresh turns collecting on and sends the queue.
 * stop sends what is already queued, and new events are dropped until the next refresh.
 */
package feature.statist

import common.network.HttpEndpoint
import feature.config.ConfigRepository
import io.sentry.Sentry
import java.io.IOException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class StatisticsService(
    private val json: Json,
    private val client: OkHttpClient,
    private val endpoint: HttpEndpoint,
    private val config: ConfigRepository,
) {
    private val queue = mutableListOf<Event>()

    /**
     * Volatile because addEvent reads this flag from any thread without holding the queue lock.
     */
    @Volatile
    private var collecting = true

    fun addEvent(event: Any, eventName: String) {
        if (collecting) synchronized(queue) { queue += Event(eventName, event.toString()) }
    }

    suspend fun refresh() {
        collecting = true
        send()
    }

    suspend fun stop() {
        collecting = false
        send()
    }

    // Sends the queue in batches of analyticsBatchSize; a batch that fails to send is reported and dropped.
    private suspend fun send() {
        val batchSize = config.load().analyticsBatchSize
        // The queue is copied and cleared under the lock, so events added during the posts wait
        // for the next send. chunked needs a batch size above zero. With a size of 2, five events
        // are sent as 2, 2 and 1.
        synchronized(queue) { queue.toList().also { queue.clear() } }.chunked(batchSize).forEach { batch ->
            val body = json.encodeToString(ListSerializer(Event.serializer()), batch).toRequestBody("application/json".toMediaType())
            try {
                client.newCall(Request.Builder().url("${endpoint.url}/statistics").post(body).build()).execute().close()
            } catch (error: IOException) {
                Sentry.captureException(error)
            }
        }
    }

    @Serializable
    private class Event(val name: String, val event: String)
}
