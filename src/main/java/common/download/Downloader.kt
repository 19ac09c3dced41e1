/*
 * Streams a build file from the server's files path into a local directory. It emits progress
 * values and then the finished file. Any failure becomes a DownloadError item inside the flow
 * instead of being thrown.
 */
package common.download

import common.network.HttpEndpoint
import feature.deviceapps.data.service.FetchResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

class Downloader(private val client: OkHttpClient, private val endpoint: HttpEndpoint) {
    fun download(packageName: String, dir: File, name: String): Flow<FetchResult> = flow {
        val request = Request.Builder().url("${endpoint.url}/files/$packageName/$name").build()
        // A failed status throws, and the catch at the end of the flow turns every throw into a
        // DownloadError.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw DownloadException("HTTP ${response.code}")
            val length = response.body!!.contentLength()
            val input = response.body!!.byteStream()
            val file = File(dir.apply { mkdirs() }, name)
            try {
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var read: Int
                    while (input.read(buffer).also { read = it } >= 0) {
                        output.write(buffer, 0, read)
                        done += read
                        // Progress is emitted only when the length is known. With 4000 of 8000
                        // bytes done, it emits 50.
                        if (length > 0) emit(DownloadProgressValue((done * 100 / length).toInt()))
                    }
                }
            } catch (e: Exception) {
                // The file is deleted on failure so that a partly written file does not stay
                // behind.
                file.delete()
                throw e
            }
            emit(DownloadFile(file))
        }
    }.catch { emit(DownloadError(it)) }.flowOn(Dispatchers.IO)
}
