/*
 * A device by id and name; as an event it is sent as Device(id=1, name=phone).
 */
package feature.deviceapps.presentation.model

data class Device(val id: String, val name: String)
