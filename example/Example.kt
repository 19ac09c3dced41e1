/*
 * Runs the whole program end to end against a local StubServer in a temporary directory. start
 * points the config URL and the storage root at that server through system properties. main then
 * writes server files and walks through the AppsRepository calls for config, app list, download,
 * upload and file flow. It runs one DeviceAppsInteractor update, sends auth and app events to
 * statistics, and clears the cache. Each step prints its result, and later steps rely on files and
 * caches left by earlier ones, so their order matters.
 */
package example

import common.download.DownloadFile
import core.di.CoreModule
import feature.auth.di.AuthModule
import feature.auth.events.AuthEvent
import feature.auth.notify.AuthEventSender
import feature.config.ConfigRepository
import feature.config.di.ConfigModule
import feature.config.model.ConfigData
import feature.config.model.RequestConfigInput
import feature.deviceapps.data.source.model.AppBuild
import feature.deviceapps.di.AnalyticsModule
import feature.deviceapps.di.DeviceAppsModule
import feature.deviceapps.flow.AppFlowCollector
import feature.deviceapps.presentation.model.Device
import feature.deviceapps.update.AppListHolder
import feature.deviceapps.update.AppsRepository
import feature.deviceapps.update.DeviceAppsInteractor
import feature.deviceapps.update.status.AppInfo
import feature.deviceapps.update.status.AppItem
import feature.deviceapps.update.status.AppRelease
import feature.deviceapps.update.status.AppStatus
import java.io.File
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.lanvotro.StateHolder
import stubs.StubServer

/** Starts the stand-in server and the program pointed at it. */
fun start(dir: File): Pair<StubServer, Koin> {
    val server = StubServer(File(dir, "server"))
    // Both properties must be set before startKoin, because DefaultConfigUrl and StorageConfig
    // read them when the singletons are first built.
    System.setProperty("server.url", server.url)
    System.setProperty("storage.dir", File(dir, "storage").path)
    return server to startKoin { modules(CoreModule, ConfigModule, AuthModule, AnalyticsModule, DeviceAppsModule) }.koin
}

/**
 * The analytics values are fixed, and each app gets the path apps/<name>. The batch size of 2
 * means five queued events go out as three posts of 2, 2 and 1.
 */
fun config(version: String, description: String, vararg apps: String) = Json.encodeToString(
    ConfigData(version, description, 2, 15, 3, 120, apps.map { RequestConfigInput("1.0", "phone", "14", "apps/$it", it) })
)

fun main() = runBlocking<Unit> {
    val dir = Files.createTempDirectory("example").toFile()
    val (server, koin) = start(dir)
    fun write(path: String, text: String) = File(server.root, path).apply { parentFile.mkdirs(); writeText(text) }
    write("config", config("1.2.10", "Update 1.2.10", "app.a", "app.b"))
    write("lists/store", """[{"xAppVersion":"2.0","xAppDevice":"phone","xPlatformVersion":"14","endpoint":"","packageName":"app.c"}]""")
    write("files/store/app.apk", "build 2.0")
    // The upload data points back at the same server, so an upload lands under installed/app.apk.
    write("upload/store/app.apk", """{"url":"${server.url}/installed/app.apk"}""")

    val config = koin.get<ConfigRepository>().load()
    println("config: ${config.latestVersion}, apps ${config.supportedApps.map { it.packageName }}")
    val repository = koin.get<AppsRepository>()
    val list = repository.loadAppList("store", false)
    // Emptying the list on the server shows that the second load comes from the cache while that
    // cache is still fresh.
    write("lists/store", "[]")
    println("app list: $list, from the cache: ${repository.loadAppList("store", false)}")
    // The first call downloads the file and ends with a DownloadFile. The repeated call emits
    // exactly one item, a CachedFile.
    val download = repository.getOrDownloadFile("store", "app.apk", false).toList().last() as DownloadFile
    println("build file: ${download.file.readText()}, then ${repository.getOrDownloadFile("store", "app.apk", false).single().javaClass.simpleName}")
    val uploadData = repository.fetchData("store", "app.apk")!!
    println("upload to ${uploadData.url}: ${repository.uploadAppFile(download.file, uploadData, "store")}")
    val flow = repository.collectFileFlow("store", "app.a", download.file).toList()
    println("file flow: $flow, app list ${repository.loadAppList("store", false).map { it.packageName }}")

    // The file is deleted so that any text read from it afterwards can only come from the
    // interactor's update.
    val installed = File(server.root, "installed/app.apk").apply { delete() }
    // The item's app id matches the app id passed to loadAppList below.
    val holder = koin.get<AppListHolder>().apply { value = listOf(AppItem(AppInfo("store"), AppRelease(AppBuild("store")))) }
    val statuses = mutableListOf<AppStatus?>()
    val provider = { holder.also { statuses += it.value!!.single().status } }
    koin.get<DeviceAppsInteractor>().loadAppList("store", "app.apk", uploadData.url, "", provider, false).join()
    // drop(1) removes the status seen on the first provider call. The final status is read after
    // join.
    println("update: ${statuses.drop(1) + holder.value!!.single().status}, installed ${installed.readText()}")

    val sender = koin.get<AuthEventSender>()
    val collector = koin.get<AppFlowCollector>()
    val device = Device("1", "phone")
    sender.send(AuthEvent.LOGIN, "login")
    sender.refresh()
    collector.collectDevice(device)
    collector.collectPackage(device, "app.a")
    collector.revokePackage(device, "app.b")
    collector.launchAppFlow(flowOf("app.c"))
    sender.stop()
    sender.send(AuthEvent.LOGOUT, "logout")
    collector.launchStatFlow(flowOf(Unit))
    val statistics = File(server.root, "statistics")
    // Polls at most 100 times, 50 ms apart (about five seconds), until the app.c event reaches the
    // server.
    repeat(100) { if (!statistics.isFile || "app.c" !in statistics.readText()) Thread.sleep(50) }
    println("statistics:\n${statistics.readText().trim()}")

    val cookies = koin.get<CookieStore>().apply { add(URI(server.url), HttpCookie("session", "1")) }
    repository.clearCache()
    println("cookies after clearCache: ${cookies.cookies}")

    val state = object : StateHolder {
        private var state: Map<*, *> = emptyMap<Any, Any>()
        override fun refresh() = setState(mapOf("latestVersion" to config.latestVersion))
        override fun getState() = state
        override fun setState(state: Map<*, *>) { this.state = state }
    }
    state.refresh()
    println("state holder: ${state.state}")
    // Koin is stopped before the server closes and the directory is removed.
    stopKoin()
    server.close()
    dir.deleteRecursively()
}
