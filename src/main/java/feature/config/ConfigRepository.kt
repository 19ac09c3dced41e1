/*
 * Loads the app config once per repository and keeps it in memory. The load method runs on the
 * given context under a mutex, so concurrent first callers share one fetch. It reuses the cached
 * ConfigData while that data is current, otherwise fetches from the source and caches it again. On
 * any failure it reports to Sentry and falls back to the default config.
 */
package feature.config

import common.cache.Cache
import feature.config.exceptions.LoadConfigException
import feature.config.model.ConfigData
import feature.config.model.ConfigMapper
import feature.config.model.TMazingConfig
import io.sentry.Sentry
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.prefs.Preferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ConfigRepository(
    private val source: ConfigSource,
    private val context: CoroutineContext,
    private val cache: Cache,
    private val preferences: Preferences,
) {

    @Volatile
    private var config: TMazingConfig? = null

    private val mutex = Mutex()

    suspend fun load(): TMazingConfig = withContext(context) {
        mutex.withLock {
            // The default returned after a failure is stored too, so later loads on this instance
            // do not retry.
            config ?: fetchConfig().also {
                config = it
            }
        }
    }

    // Falls back to the default config when loading fails
    private suspend fun fetchConfig(): TMazingConfig {
        val result = try {
            Result.success(loadCached())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }

        return result
            .onFailure { error ->
                Sentry.captureException(LoadConfigException(error))
            }
            .getOrElse { TMazingConfig.DEFAULT }
    }

    private suspend fun loadCached(): TMazingConfig {
        val configData = cache
            .get(KEY_CACHED_CONFIG, ConfigData.serializer())
            ?.takeIf {
                // With no stored timestamp the default 0 makes the age equal the current epoch
                // time, so the cache counts as outdated and is fetched again.
                val outdated = (System.currentTimeMillis() - preferences.getLong(
                    KEY_TIME_STAMP,
                    0
                )) > CACHE_EXPIRATION_TIME_MS // stale?
                // Cached data is reused only for the built-in version and when younger than a day
                // (86,400,000 ms).
                it.mobileVersion == TMazingConfig.DEFAULT.latestVersion && !outdated
            } ?: fetchAndCache()

        return ConfigMapper.toConfig(configData)
    }

    private suspend fun fetchAndCache(): ConfigData = source.fetch().also {
        cache.put(KEY_CACHED_CONFIG, ConfigData.serializer(), it)
        // The timestamp is written only after the cache put, so if put throws the old timestamp
        // stays.
        preferences.putLong(KEY_TIME_STAMP, System.currentTimeMillis())
    }

    companion object {
        const val KEY_CACHED_CONFIG = "com.tinkoff.tmazing.configCache"
        const val KEY_TIME_STAMP = "TIMESTAMP"
        private val CACHE_EXPIRATION_TIME_MS = TimeUnit.DAYS.toMillis(1L)
    }
}
