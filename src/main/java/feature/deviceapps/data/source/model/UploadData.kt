/*
 * Where a build is uploaded, as read from the server.
 */
package feature.deviceapps.data.source.model

import kotlinx.serialization.Serializable

@Serializable
data class UploadData(val url: String)
