/*
 * Runs an OkHttp call and decodes its JSON body. It throws FileNotFoundException with the URL on a
 * 404 and IOException on any other failed status, so callers can treat a missing resource
 * separately from a failed call.
 */
package core.network.http

import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import okhttp3.Call

fun <T> Call.executeAndParse(json: Json, deserializer: DeserializationStrategy<T>): T = execute().use { response ->
    if (response.code == 404) throw FileNotFoundException(response.request.url.toString())
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
    json.decodeFromString(deserializer, response.body!!.string())
}
