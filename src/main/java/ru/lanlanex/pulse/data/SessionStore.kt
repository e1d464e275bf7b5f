/*
 * Holds the login session in encrypted shared preferences. The token, user name, role, email and
 * selected family are each read from or written to the store on every property access. Setters use
 * apply, so a new value is visible at once while the disk write happens in the background, and
 * assigning null drops the key. isLoggedIn and isAdmin are derived from the stored token and role.
 */
package ru.lanlanex.pulse.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Токен и семья в [EncryptedSharedPreferences]. */
class SessionStore(context: Context) {
    /**
     * Keys are encrypted with AES-SIV so lookups stay deterministic, and values with AES-GCM, both
     * under a Keystore-backed master key.
     */
    private val prefs: SharedPreferences = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "pulse_session",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * The built-in constant, unless the JVM setting pulse.server names another server. It is
     * never read from prefs.
     */
    val serverUrl: String get() = System.getProperty("pulse.server") ?: DEFAULT_SERVER

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) = prefs.edit().putString(KEY_NAME, value).apply()

    var userRole: String?
        get() = prefs.getString(KEY_ROLE, null)
        set(value) = prefs.edit().putString(KEY_ROLE, value).apply()

    var userEmail: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    var familyId: String?
        get() = prefs.getString(KEY_FAMILY, null)
        set(value) = prefs.edit().putString(KEY_FAMILY, value).apply()

    /**
     * A token made only of spaces counts as logged out.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()

    /**
     * The comparison is case-sensitive, so a stored role of admin yields false.
     */
    val isAdmin: Boolean get() = userRole == "ADMIN"

    /**
     * Removes only these five keys. serverUrl is unaffected.
     */
    fun clear() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_NAME)
            .remove(KEY_ROLE)
            .remove(KEY_FAMILY)
            .remove(KEY_EMAIL)
            .apply()
    }

    companion object {
        /**
         * These strings are the stored key names, so renaming one leaves existing sessions
         * unreadable under the new name.
         */
        private const val KEY_TOKEN = "token"
        private const val KEY_NAME = "name"
        private const val KEY_ROLE = "role"
        private const val KEY_FAMILY = "familyId"
        private const val KEY_EMAIL = "email"
        private const val DEFAULT_SERVER = "https://medapp.example"
    }
}
