/*
 * Puts downloads and the cache under storage.dir, or under .feature in the user home when that
 * property is unset.
 */
package common.storage

import java.io.File

object StorageConfig {
    private fun root() = System.getProperty("storage.dir") ?: File(System.getProperty("user.home"), ".feature").path

    fun downloadDirectory(): String = File(root(), "downloads").path

    fun cacheDirectory(): String = File(root(), "cache").path
}
