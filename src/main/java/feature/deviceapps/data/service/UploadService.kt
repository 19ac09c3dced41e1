/*
 * PUTs a file to the URL given in UploadData and reports the outcome as an AppResult instead of
 * throwing.
 */
package feature.deviceapps.data.service

import feature.deviceapps.data.service.result.AppResult
import feature.deviceapps.data.service.result.AppResultError
import feature.deviceapps.data.service.result.AppResultSuccess
import feature.deviceapps.data.source.model.UploadData
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class UploadService(private val client: OkHttpClient) {
    suspend fun upload(packageName: String, file: File, uploadData: UploadData): AppResult = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(uploadData.url).put(file.asRequestBody()).build()).execute().use {
                // A failed status becomes an AppResultError holding an IOException that names the
                // code, the same shape as an IO failure caught below. Exceptions of other kinds
                // still propagate to the caller.
                if (it.isSuccessful) AppResultSuccess else AppResultError(IOException("HTTP ${it.code}"))
            }
        } catch (error: IOException) {
            AppResultError(error)
        }
    }
}
