/*
 * Clears the auth node inside the shared preferences.
 */
package feature.auth.data.repository

import java.util.prefs.Preferences

class AuthRepository(preferences: Preferences) {
    private val auth = preferences.node("auth")

    fun clear() = auth.clear()
}
