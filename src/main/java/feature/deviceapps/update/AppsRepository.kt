/*
 * Contract for app data: the observed list, upload data, a cached app list, a downloaded or cached
 * file, uploads, file flows and cache clearing.
 */
package feature.deviceapps.update

import core.apps.model.AppItem
import feature.deviceapps.data.service.FetchResult
import feature.deviceapps.data.service.result.AppResult
import feature.deviceapps.data.source.model.UploadData
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AppsRepository {
    fun observeApps(): StateFlow<List<AppItem>>

    suspend fun fetchData(packageName: String, name: String): UploadData?

    suspend fun loadAppList(packageName: String, forceRefresh: Boolean): List<AppItem>

    /**
     * As the tests show, this emits progress and then the file, or a single CachedFile when one
     * exists and forceDownload is false.
     */
    fun getOrDownloadFile(packageName: String, name: String, forceDownload: Boolean): Flow<FetchResult>

    suspend fun uploadAppFile(file: File, uploadData: UploadData, packageName: String): AppResult

    fun collectFileFlow(packageName: String, name: String, file: File): Flow<FetchResult>

    suspend fun clearCache()
}
