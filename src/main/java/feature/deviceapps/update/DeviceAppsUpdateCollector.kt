/*
 * Maps each download status to an app status, stores it on the app whose id matches appId and,
 * once a file arrives, passes it to the interactor for upload. After a successful upload without
 * force, it reloads the app list for the same app and waits for that to finish. The list is read
 * through appProvider on every emission and replaced as a whole through updateAppList, so each
 * update works on the latest list.
 */
package feature.deviceapps.update

import common.download.DownloadError
import common.download.DownloadException
import common.download.DownloadFile
import common.download.DownloadProgressValue
import common.download.DownloadStatus
import feature.deviceapps.data.service.result.AppResultSuccess
import feature.deviceapps.data.source.model.AppBuild
import feature.deviceapps.update.status.AppItem
import feature.deviceapps.update.status.AppStatus
import feature.deviceapps.update.status.StatusError
import feature.deviceapps.update.status.StatusFile
import feature.deviceapps.update.status.StatusProgress
import io.sentry.Sentry
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceAppsUpdateCollector(
    private val interactor: DeviceAppsInteractor,
    private val appProvider: () -> AppListHolder,
    private val appId: String,
    private val fileName: String,
    private val force: Boolean,
    private val url: String,
    private val checksum: String
) : FlowCollector<DownloadStatus> {

    override suspend fun emit(value: DownloadStatus) {
        val status: AppStatus = when (value) {
            is DownloadError -> {
                // Network-type causes all map to the same retry hint. Any other cause is passed to
                // Sentry.captureException and gets a generic message.
                val message = when (value.cause) {
                    is UnknownHostException, is SocketTimeoutException, is DownloadException, is NoRouteToHostException ->
                        "Проверьте подключение к интернету и попробуйте еще раз"
                    else -> {
                        Sentry.captureException(value.cause)
                        "Что-то пошло не так. Обновите T-Mazing, если ошибка остается, обратитесь в поддержку"
                    }
                }
                StatusError(errorMessage = message)
            }
            is DownloadProgressValue -> StatusProgress(progress = value.progress)
            is DownloadFile -> StatusFile(file = value.file)
        }
        // Stays null when the list is null or no item matches appId, which makes the upload step
        // return early; with several matches, all of them get the status and the last one's build
        // is kept.
        var element: AppBuild? = null
        appProvider().value?.let { currentAppList: List<AppItem> ->
            val newAppsList: MutableList<AppItem> = mutableListOf()
            currentAppList.forEach { app ->
                if (app.info.appId == appId) {
                    element = app.release?.build
                    newAppsList.add(app.copy(status = status))
                } else {
                    newAppsList.add(app)
                }
            }
            // The rebuilt list is sent even when no item matched, and then it holds the same items
            // as before.
            interactor.updateAppList(AppListChanged(newAppsList))
        }
        // Only a finished download of a known build gets installed
        val build = element
        if (build == null || status !is StatusFile) {
            return
        }
        val result = interactor.uploadAppFile(status.file, build, fileName, appProvider)
        // Any non-success result ends here, and so does force, even after a success.
        if (result !is AppResultSuccess || force) {
            return
        }
        // join suspends emit until the reload job completes, so the next status is not handled
        // before the list has been reloaded.
        interactor.loadAppList(appId, fileName, url, checksum, appProvider, true).join()
    }
}
