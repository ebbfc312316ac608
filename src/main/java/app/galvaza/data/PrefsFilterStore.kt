/*
 * Keeps boolean filter values by key in private preferences; apply() updates memory at once and
 * saves to disk in the background.
 */
package app.galvaza.data

import android.content.Context

/** [FilterStore] over SharedPreferences `filters`, absent ⇒ `null`. App-lifetime. */
internal class PrefsFilterStore(context: Context) : FilterStore {
    private val prefs = context.applicationContext.getSharedPreferences("filters", Context.MODE_PRIVATE)
    /**
     * Checks contains first, since getBoolean alone returns false for a missing key.
     */
    override fun read(key: String): Boolean? = if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    override fun write(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
    override fun clear() {
        prefs.edit().clear().apply()
    }
}
