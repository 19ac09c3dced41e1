/*
 * Auth events; the enum name becomes the event text in statistics.
 */
package feature.auth.events

enum class AuthEvent { LOGIN, LOGOUT }
