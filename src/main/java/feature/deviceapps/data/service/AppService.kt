/*
 * Talks to the server about one package's apps. fetchAppList reads the lists path and publishes
 * the result on the StateFlow that observe exposes. fetchFileFlow uploads a local file under the
 * files path and emits Success once the server accepts it.
 */
package feature.deviceapps.data.service

import common.network.HttpEndpoint
import core.apps.model.AppItem
import core.model.config.RequestConfig
import core.network.http.executeAndParse
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class AppService(private val json: Json, private val client: OkHttpClient, private val endpoint: HttpEndpoint) {
    /**
     * Stays empty until the first successful fetch.
     */
    private val apps = MutableStateFlow<List<AppItem>>(emptyList())

    fun observe(): StateFlow<List<AppItem>> = apps

    /**
     * also runs only after withContext returns, so the list is published only when the call
     * succeeds. A throw leaves the flow unchanged.
     */
    suspend fun fetchAppList(packageName: String): List<AppItem> = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url("${endpoint.url}/lists/$packageName").build())
            .executeAndParse(json, ListSerializer(RequestConfig.serializer()))
    }.also { apps.value = it }

    fun fetchFileFlow(packageName: String, path: String): Flow<FetchResult> = flow {
        val file = File(path)
        // Only the file name part of path goes into the URL. For /tmp/x/app.a, the URL path is
        // files/<packageName>/app.a.
        val request = Request.Builder().url("${endpoint.url}/files/$packageName/${file.name}").put(file.asRequestBody()).build()
        client.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("HTTP ${it.code}") }
        emit(FetchResult.Success)
    }.flowOn(Dispatchers.IO)
}
