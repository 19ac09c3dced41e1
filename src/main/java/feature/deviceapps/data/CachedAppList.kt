package feature.deviceapps.data

import core.apps.model.AppItem

class CachedAppList(
    override val apps: List<AppItem>,
    private val timestamp: Long = System.currentTimeMillis()
) : AppListCacheEntry {
    /**
     * The bound is inclusive: an entry exactly 5000 ms old is still fresh.
     */
    override fun isFresh(): Boolean = System.currentTimeMillis() - timestamp <= CACHE_VALIDITY_MS

    private companion object {
        // How long a cached app list stays valid, in milliseconds.
        const val CACHE_VALIDITY_MS = 5000L
    }
}
