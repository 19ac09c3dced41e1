/*
 * Exercises AppsRepository and DeviceAppsInteractor against the server: app list caching, one-time
 * downloads, uploads and file flows, cookie clearing, and the statuses an update passes through.
 * The holder starts with one item for pkg.
 */
package feature

import common.download.CachedFile
import common.download.DownloadFile
import common.download.DownloadProgressValue
import example.config
import feature.deviceapps.data.CachedAppList
import feature.deviceapps.data.service.FetchResult
import feature.deviceapps.data.service.result.AppResultSuccess
import feature.deviceapps.data.source.model.AppBuild
import feature.deviceapps.update.AppListHolder
import feature.deviceapps.update.AppsRepository
import feature.deviceapps.update.DeviceAppsInteractor
import feature.deviceapps.update.status.AppInfo
import feature.deviceapps.update.status.AppItem
import feature.deviceapps.update.status.AppRelease
import feature.deviceapps.update.status.AppStatus
import feature.deviceapps.update.status.StatusError
import feature.deviceapps.update.status.StatusFile
import feature.deviceapps.update.status.StatusProgress
import java.io.File
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class DeviceAppsTest : ServerTest() {
    private val repository = koin.get<AppsRepository>()
    private val holder = koin.get<AppListHolder>().apply { value = listOf(AppItem(AppInfo("pkg"), AppRelease(AppBuild("pkg")))) }
    private val status get() = holder.value!!.single().status
    private val seen = mutableListOf<AppStatus?>()
    private val installed = File(server.root, "installed/app.apk")

    /**
     * Builds a JSON list of RequestConfig entries, one per name, with empty headers and an empty
     * endpoint. apps("a", "b") gives two entries.
     */
    private fun apps(vararg names: String) = names.joinToString(",", "[", "]") {
        """{"xAppVersion":"","xAppDevice":"","xPlatformVersion":"","endpoint":"","packageName":"$it"}"""
    }

    private fun update(appId: String, force: Boolean) = runBlocking {
        // Records the status the holder has each time the collector calls the provider.
        val provider = { holder.also { seen += status } }
        // join waits for the launched update, so the assertions see its final state.
        koin.get<DeviceAppsInteractor>().loadAppList(appId, "app.apk", "", "", provider, force).join()
    }

    @Test
    fun appListIsReadAgainOnlyWhenStaleOrForced() = runBlocking<Unit> {
        serve("lists/pkg", apps("app.a"))
        assertEquals("app.a", repository.loadAppList("pkg", false).single().packageName)
        serve("lists/pkg", apps("app.a", "app.b"))
        // The list changed on the server, but the cached list is still fresh, so one app comes
        // back. A forced read returns both.
        assertEquals(1, repository.loadAppList("pkg", false).size)
        assertEquals(2, repository.loadAppList("pkg", true).size)
        // These two bounds put the freshness limit between 4,990 and 5,010 ms of age.
        assertTrue(CachedAppList(emptyList(), System.currentTimeMillis() - 4_990).isFresh())
        assertFalse(CachedAppList(emptyList(), System.currentTimeMillis() - 5_010).isFresh())
    }

    @Test
    fun fileIsDownloadedOnceUnlessForced() = runBlocking<Unit> {
        serve("files/pkg/app.apk", "v1")
        val first = repository.getOrDownloadFile("pkg", "app.apk", false).toList()
        // A new download starts with a progress value and ends with the file.
        assertIs<DownloadProgressValue>(first.first())
        assertEquals("v1", assertIs<DownloadFile>(first.last()).file.readText())
        serve("files/pkg/app.apk", "v2")
        // Even with v2 served, a non-forced call still returns the cached file without
        // downloading.
        assertIs<CachedFile>(repository.getOrDownloadFile("pkg", "app.apk", false).single())
        val forced = repository.getOrDownloadFile("pkg", "app.apk", true).toList().last()
        assertEquals("v2", assertIs<DownloadFile>(forced).file.readText())
    }

    @Test
    fun filesAreUploadedAndSessionCleared() = runBlocking<Unit> {
        val file = serve("local/app.a", "data")
        // No upload path is served yet, so the 404 gives null.
        assertNull(repository.fetchData("pkg", "app.a"))
        serve("upload/pkg/app.a", """{"url":"${server.url}/installed/app.a"}""")
        assertEquals(AppResultSuccess, repository.uploadAppFile(file, repository.fetchData("pkg", "app.a")!!, "pkg"))
        assertEquals("data", File(server.root, "installed/app.a").readText())

        serve("config", config("1.2.10", "", "app.a"))
        serve("lists/pkg", apps("app.b"))
        repository.loadAppList("pkg", false)
        // The local file is PUT to files/pkg/app.a, and the next line reads it back from there.
        assertEquals(listOf(FetchResult.Success), repository.collectFileFlow("pkg", "app.a", file).toList())
        assertEquals("data", File(server.root, "files/pkg/app.a").readText())
        repository.collectFileFlow("pkg", "other", file).toList()
        // app.a, which the config lists, is appended after app.b from the server list. "other" is
        // not added.
        assertEquals(listOf("app.b", "app.a"), repository.loadAppList("pkg", false).map { it.packageName })

        koin.get<CookieStore>().add(URI(server.url), HttpCookie("session", "1"))
        // clearCache must also empty the shared CookieStore.
        repository.clearCache()
        assertTrue(koin.get<CookieStore>().cookies.isEmpty())
    }

    @Test
    fun updateInstallsTheFileOfAnAppInTheListAndReloadsOnce() {
        serve("files/pkg/app.apk", "build")
        serve("upload/pkg/app.apk", """{"url":"${server.url}/installed/app.apk"}""")
        update("pkg", false)
        // The leading null is the status before any update. The StatusFile is the final status,
        // read after join.
        assertEquals(listOf(null, StatusProgress(100), assertIs<StatusFile>(status), StatusProgress(100)), seen)
        assertEquals("build", installed.readText())
        installed.delete()
        // For an app id with no item in the holder, nothing is installed.
        update("other", false)
        assertFalse(installed.exists())
    }

    @Test
    fun failedUpdateShowsAMessage() {
        // No file is served, so the forced download fails and the status becomes an error message.
        update("pkg", true)
        assertContains((status as StatusError).errorMessage, "Проверьте")
        // With the server closed, the failure is different, and so is the message text.
        server.close()
        update("pkg", true)
        assertContains((status as StatusError).errorMessage, "Что-то")
    }
}
