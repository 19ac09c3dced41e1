/*
 * Wraps a package name as a key; of simply calls the constructor.
 */
package feature.deviceapps.data.service

data class AppKey(val packageName: String) {
    companion object {
        fun of(packageName: String) = AppKey(packageName)
    }
}
