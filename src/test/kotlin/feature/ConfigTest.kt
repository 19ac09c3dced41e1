/*
 * Checks ConfigRepository against the server. It covers the first load, reuse when the config file
 * is gone, a new fetch once the stored time stamp is old, and the default once nothing is left.
 */
package feature

import common.network.HttpEndpoint
import common.storage.StorageConfig
import core.di.Qualifiers
import example.config
import feature.config.ConfigRepository
import feature.config.model.TMazingConfig
import java.io.File
import java.util.prefs.Preferences
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

class ConfigTest : ServerTest() {
    /**
     * Builds a fresh repository from Koin parts on each call, so nothing held by an earlier
     * instance is reused.
     */
    private fun load() = runBlocking { ConfigRepository(koin.get(), koin.get(Qualifiers.IO), koin.get(), koin.get()).load() }

    @Test
    fun loadsCachesFetchesAgainAndFallsBack() {
        val file = serve("config", config("1.2.10", "first", "app.a", "app.b"))
        val first = runBlocking { koin.get<ConfigRepository>().load() }
        assertEquals(listOf("app.a", "app.b"), first.supportedApps.map { it.packageName })
        assertEquals(HttpEndpoint("https://app-api.vendor.example/api/v1/apps/app.b"), first.supportedApps[1].endpoint)
        file.delete()
        assertEquals(first, load())
        // Sets the stored time stamp back by 86,401,000 ms (one day and one second), which makes
        // the next load fetch again.
        koin.get<Preferences>().putLong(ConfigRepository.KEY_TIME_STAMP, System.currentTimeMillis() - 86_401_000)
        serve("config", config("2.0", "second"))
        assertEquals("second", load().latestUpdateDescription)
        serve("config", config("1.2.10", "third"))
        assertEquals("third", load().latestUpdateDescription)
        file.delete()
        File(StorageConfig.cacheDirectory()).deleteRecursively()
        assertEquals(TMazingConfig.DEFAULT, load())
    }
}
