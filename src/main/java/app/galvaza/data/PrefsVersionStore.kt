/*
 * Persists one nullable version string in private preferences under KEY.
 */
package app.galvaza.data

import android.content.Context

/** [VersionStore] over SharedPreferences `whatsNew`. App-lifetime. */
internal class PrefsVersionStore(context: Context) : VersionStore {
    private val prefs = context.applicationContext.getSharedPreferences("whatsNew", Context.MODE_PRIVATE)
    /**
     * An absent key reads null; putString with null removes the key, so null round-trips.
     */
    override var lastSeen: String?
        get() = prefs.getString(KEY, null)
        set(value) { prefs.edit().putString(KEY, value).apply() }

    companion object {
        const val KEY = "whatsNew.lastSeenVersion"
    }
}
