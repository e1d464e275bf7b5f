package ru.lanlanex.pulse.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Токен и семья в [EncryptedSharedPreferences]. */
class SessionStore(context: Context) {
    /**
     * Both keys and values are encrypted. SIV is deterministic for keys, so lookups by name still
     * work.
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
     * Always the built-in constant. It is never read from prefs.
     */
    val serverUrl: String get() = DEFAULT_SERVER

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Null removes the key. apply updates memory at once and writes to disk in the background.
     */
    fun setToken(value: String?) {
        prefs.edit().putString(KEY_TOKEN, value).apply()
    }

    fun getUserName(): String? = prefs.getString(KEY_NAME, null)

    fun setUserName(value: String?) {
        prefs.edit().putString(KEY_NAME, value).apply()
    }

    fun getUserRole(): String? = prefs.getString(KEY_ROLE, null)

    fun setUserRole(value: String?) {
        prefs.edit().putString(KEY_ROLE, value).apply()
    }

    fun getFamilyId(): String? = prefs.getString(KEY_FAMILY, null)

    fun setFamilyId(value: String?) {
        prefs.edit().putString(KEY_FAMILY, value).apply()
    }

    /**
     * A blank token also counts as logged out.
     */
    val isLoggedIn: Boolean get() = !getToken().isNullOrBlank()

    /**
     * Exact, case-sensitive match.
     */
    val isAdmin: Boolean get() = getUserRole() == "ADMIN"

    /**
     * Removes only these four keys. serverUrl is unaffected.
     */
    fun clear() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_NAME)
            .remove(KEY_ROLE)
            .remove(KEY_FAMILY)
            .apply()
    }

    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_NAME = "name"
        private const val KEY_ROLE = "role"
        private const val KEY_FAMILY = "familyId"
        private const val DEFAULT_SERVER = "https://medapp.example"
    }
}
