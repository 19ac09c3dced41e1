/*
 * Reads a build's UploadData from the server's upload path for a given package and file name. The
 * blocking call runs on the IO dispatcher.
 */
package feature.deviceapps.data.source

import common.network.HttpEndpoint
import core.network.http.executeAndParse
import feature.deviceapps.data.source.model.UploadData
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import options.FetchOptions

class AppDataSource(private val json: Json, private val client: OkHttpClient, private val endpoint: HttpEndpoint) {
    /** The upload data of a build, or null when the server does not know it. */
    suspend fun fetch(packageName: String, name: String, options: FetchOptions): UploadData? = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url("${endpoint.url}/upload/$packageName/$name").build())
                .executeAndParse(json, UploadData.serializer())
        } catch (error: FileNotFoundException) {
            // Only a 404, which executeAndParse turns into FileNotFoundException, gives null here.
            // Any other failure still throws to the caller.
            null
        }
    }
}
