/*
 * Names the package a build belongs to.
 */
package feature.deviceapps.data.source.model

data class AppBuild(val packageName: String)
