/*
 * Koin singletons shared by all features: JSON that ignores unknown keys, one cookie store, an
 * HTTP client, two dispatchers, preferences, the file cache and the server endpoint.
 */
package core.di

import common.cache.Cache
import common.network.HttpEndpoint
import common.storage.StorageConfig
import feature.config.DefaultConfigUrl
import java.io.File
import java.net.CookieManager
import java.net.CookieStore
import java.util.prefs.Preferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import org.koin.dsl.module

val CoreModule = module {
    single { Json { ignoreUnknownKeys = true } }
    single<CookieStore> { CookieManager().cookieStore }
    // The client's cookie manager wraps the shared CookieStore, so cookies the client stores are
    // the same ones seen through that store.
    single { OkHttpClient.Builder().cookieJar(JavaNetCookieJar(CookieManager(get(), null))).build() }
    single<CoroutineContext>(Qualifiers.IO) { Dispatchers.IO }
    // One event at a time, so analytics events keep their order.
    single<CoroutineContext>(Qualifiers.Analytics) { Dispatchers.IO.limitedParallelism(1) }
    single { Preferences.userRoot().node("feature") }
    single { Cache(get(), File(StorageConfig.cacheDirectory())) }
    // The endpoint reads DefaultConfigUrl only once, when it is first resolved.
    single { HttpEndpoint(DefaultConfigUrl.server()) }
}
