/*
 * Implements AppsRepository by handing app listing, file download, upload and data fetches to the
 * injected services, and adds an in-memory app list cache keyed by package. loadAppList fills that
 * cache, and collectFileFlow adds to it after a successful file transfer. getOrDownloadFile reuses
 * a file already in the download directory unless a download is forced.
 */
package feature.deviceapps.data

import common.storage.StorageConfig
import common.download.CachedFile
import common.download.Downloader
import core.apps.model.AppItem
import feature.auth.data.repository.AuthRepository
import feature.config.ConfigRepository
import feature.deviceapps.data.source.AppDataSource
import feature.deviceapps.data.source.model.UploadData
import feature.deviceapps.data.service.AppKey
import feature.deviceapps.data.service.AppService
import feature.deviceapps.data.service.FetchResult
import feature.deviceapps.data.service.UploadService
import feature.deviceapps.update.AppsRepository
import options.FetchOptions
import java.io.File
import java.net.CookieStore
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class DeviceAppsRepository(
    private val dataSource: AppDataSource,
    private val downloader: Downloader,
    private val service: UploadService,
    private val appService: AppService,
    private val cookieStore: CookieStore,
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val cache: ConcurrentHashMap<AppKey, AppListCacheEntry> = ConcurrentHashMap()
) : AppsRepository {
    override fun observeApps() = appService.observe()
    override suspend fun fetchData(
        packageName: String,
        name: String
    ): UploadData? =
        dataSource.fetch(packageName, name, FetchOptions.create())

    override suspend fun loadAppList(
        packageName: String,
        forceRefresh: Boolean
    ): List<AppItem> {
        val key = AppKey.of(packageName)
        // With forceRefresh the lookup is skipped entirely, but the fetched result still
        // overwrites the entry below.
        val cached = if (forceRefresh) null else cache[key]
        // CachedAppList entries count as fresh for 5000 ms after they are created; a missing or
        // stale entry falls through to a network fetch.
        if (cached?.isFresh() == true) return cached.apps

        val apps = appService.fetchAppList(packageName)
        // Each store replaces the entry with a new timestamp, which restarts the validity window.
        cache[key] = CachedAppList(apps)
        return apps
    }

    override fun getOrDownloadFile(packageName: String, name: String, forceDownload: Boolean): Flow<FetchResult> {
        val downloadDir = File(StorageConfig.downloadDirectory())
        if (!downloadDir.exists()) downloadDir.mkdir()
        // listFiles returns null if the directory cannot be listed, and that case is treated as no
        // cached file; only a regular file with exactly this name matches.
        val cachedFile = downloadDir.listFiles()?.firstOrNull { it.isFile && it.name == name }
        if (cachedFile != null && !forceDownload) {
            return flowOf(
                CachedFile(cachedFile)
            )
        } else {
            return downloader.download(packageName, downloadDir, name)
        }
    }

    override suspend fun uploadAppFile(
        file: File,
        uploadData: UploadData,
        packageName: String
    ) = service.upload(packageName, file, uploadData)

    override fun collectFileFlow(
        packageName: String,
        name: String,
        file: File
    ): Flow<FetchResult> = flow {
        // Each result is emitted before the cache is touched, so downstream collectors see it
        // whether or not the cache update below succeeds.
        appService.fetchFileFlow(packageName, file.absolutePath).collect { result ->
            emit(result)
            // On success, add the matching supported app to the cached list.
            if (result is FetchResult.Success) {
                val config = configRepository.load()
                // name is matched against the package names of supported apps; if none matches,
                // only this result's cache update is skipped and collection continues.
                val appItem = config.supportedApps.firstOrNull { it.packageName == name } ?: return@collect
                val key = AppKey.of(packageName)
                val currentCache = cache[key]
                val updatedList = (currentCache?.apps ?: emptyList()) + listOf(appItem)
                // distinct drops an item that was already cached, and the new entry's timestamp
                // renews freshness for the whole list.
                cache[key] = CachedAppList(updatedList.distinct())
            }
        }
    }

    override suspend fun clearCache() {
        // Removes every stored cookie before clearing auth state.
        cookieStore.removeAll()
        authRepository.clear()
    }
}
