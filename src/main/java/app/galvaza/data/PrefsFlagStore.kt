/*
 * Persists the single onboarding-seen flag in private preferences under KEY.
 */
package app.galvaza.data

import android.content.Context

/** [FlagStore] over SharedPreferences `onboarding`. App-lifetime. */
internal class PrefsFlagStore(context: Context) : FlagStore {
    private val prefs = context.applicationContext.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
    /**
     * Reads false when the key is absent, so a store never written reports not seen.
     */
    override var seen: Boolean
        get() = prefs.getBoolean(KEY, false)
        set(value) { prefs.edit().putBoolean(KEY, value).apply() }

    companion object {
        const val KEY = "hasSeenOnboarding"
    }
}
