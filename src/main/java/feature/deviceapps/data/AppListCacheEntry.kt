/*
 * A cached app list that can tell whether it is still fresh.
 */
package feature.deviceapps.data

import core.apps.model.AppItem

interface AppListCacheEntry {
    val apps: List<AppItem>

    fun isFresh(): Boolean
}
