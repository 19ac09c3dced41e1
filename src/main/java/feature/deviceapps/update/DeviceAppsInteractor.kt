/*
 * Runs app updates in its own coroutine scope. loadAppList launches a job that downloads or reuses
 * the build file and passes each download status to DeviceAppsUpdateCollector, together with the
 * provider and the ids. uploadAppFile looks up the upload data before it uploads. updateAppList
 * replaces the contents of the shared AppListHolder.
 */
package feature.deviceapps.update

import common.download.DownloadStatus
import feature.deviceapps.data.service.result.AppResult
import feature.deviceapps.data.service.result.AppResultError
import feature.deviceapps.data.source.model.AppBuild
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

class DeviceAppsInteractor(
    private val repository: AppsRepository,
    private val appList: AppListHolder,
    context: CoroutineContext,
) {
    /**
     * The scope is built from the injected context, so launched jobs are not tied to the caller.
     * Join the returned Job to wait for an update to finish.
     */
    private val scope = CoroutineScope(context)

    fun updateAppList(event: AppListChanged) {
        appList.value = event.apps
    }

    suspend fun uploadAppFile(file: File, build: AppBuild, fileName: String, appProvider: () -> AppListHolder): AppResult {
        // Missing upload data becomes an error result naming the file, and no upload is tried.
        val uploadData = repository.fetchData(build.packageName, fileName)
            ?: return AppResultError(FileNotFoundException(fileName))
        return repository.uploadAppFile(file, uploadData, build.packageName)
    }

    fun loadAppList(
        appId: String,
        fileName: String,
        url: String,
        checksum: String,
        appProvider: () -> AppListHolder,
        force: Boolean,
    ): Job = scope.launch {
        repository.getOrDownloadFile(appId, fileName, force)
            .filterIsInstance<DownloadStatus>()
            .collect(DeviceAppsUpdateCollector(this@DeviceAppsInteractor, appProvider, appId, fileName, force, url, checksum))
    }
}
