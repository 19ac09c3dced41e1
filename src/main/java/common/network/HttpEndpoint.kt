/*
 * Base server URL, serialized as a plain JSON string.
 */
package common.network

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class HttpEndpoint(val url: String)
