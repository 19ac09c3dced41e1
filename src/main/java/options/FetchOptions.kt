/*
 * Options for fetching upload data, made by create.
 */
package options

/** No option is read yet. */
class FetchOptions {
    companion object {
        fun create() = FetchOptions()
    }
}
