package studio.evvadex.ahal.domain.utils.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Thin wrapper over the app's default SharedPreferences. The file is opened on first use, not in
 * the constructor, because an Application may build a helper before its base context is attached.
 */
open class AhalPreferenceHelper(context: Context?) {

    private val preferences: SharedPreferences by lazy {
        val ctx = requireNotNull(context) { "AhalPreferenceHelper needs a Context" }
        // The same file name and mode that PreferenceManager uses for default preferences, so both
        // see the same values. A null context fails here on first access with
        // IllegalArgumentException.
        ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    protected fun getString(key: String, default: String): String? = preferences.getString(key, default)

    protected fun setString(key: String, value: String) {
        // apply writes to disk in the background; the new value is readable in this process at
        // once.
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Reading a key stored as another type throws ClassCastException.
     */
    protected fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    protected fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    protected fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    protected fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    protected fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
