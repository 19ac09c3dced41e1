/*
 * Stores JSON values as files named by their key in one directory. get returns null when no such
 * file exists, and put creates the directory before writing.
 */
package common.cache

import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class Cache(private val json: Json, private val directory: File) {
    fun <T> get(key: String, serializer: KSerializer<T>): T? =
        File(directory, key).takeIf { it.isFile }?.let { json.decodeFromString(serializer, it.readText()) }

    fun <T> put(key: String, serializer: KSerializer<T>, value: T) {
        directory.mkdirs()
        File(directory, key).writeText(json.encodeToString(serializer, value))
    }
}
