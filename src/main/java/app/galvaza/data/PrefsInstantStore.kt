/*
 * Persists one nullable Instant in private preferences as epoch milliseconds, so sub-millisecond
 * precision is dropped.
 */
package app.galvaza.data

import android.content.Context
import java.time.Instant

/** [InstantStore] over SharedPreferences `newGames`, stored as epoch millis. App-lifetime. */
internal class PrefsInstantStore(context: Context) : InstantStore {
    private val prefs = context.applicationContext.getSharedPreferences("newGames", Context.MODE_PRIVATE)
    /**
     * Absence, not a sentinel, encodes null: the getter checks contains before getLong, and
     * setting null removes the key.
     */
    override var lastSeen: Instant?
        get() = if (prefs.contains(KEY)) Instant.ofEpochMilli(prefs.getLong(KEY, 0)) else null
        set(value) {
            val edit = prefs.edit()
            if (value == null) edit.remove(KEY) else edit.putLong(KEY, value.toEpochMilli())
            edit.apply()
        }

    companion object {
        const val KEY = "newGamesLastSeenAt"
    }
}
