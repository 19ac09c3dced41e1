/*
 * Anything identified by a package name, such as RequestConfig.
 */
package core.apps.model

interface AppItem {
    val packageName: String
}
