/*
 * An event carrying a new app list for the interactor to store.
 */
package feature.deviceapps.update

import feature.deviceapps.update.status.AppItem

class AppListChanged(val apps: List<AppItem>)
