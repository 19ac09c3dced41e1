/*
 * Mutable holder of the current app items; it is null until set.
 */
package feature.deviceapps.update

import feature.deviceapps.update.status.AppItem

class AppListHolder(var value: List<AppItem>? = null)
