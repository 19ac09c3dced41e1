/*
 * An app in the list, with its release build and an optional update status.
 */
package feature.deviceapps.update.status

import feature.deviceapps.data.source.model.AppBuild

data class AppItem(val info: AppInfo, val release: AppRelease?, val status: AppStatus? = null)

data class AppInfo(val appId: String)

data class AppRelease(val build: AppBuild)
