package app.galvaza.push

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Policy for the optional push-notification permission ask. The ask is shown at
 * most once, and only to a user who has game exchanges.
 */
object NotificationPrompt {
    /**
     * Renaming this file or key loses the stored flag, so everyone already asked would be asked
     * again.
     */
    private const val PREFS = "notifications"
    private const val ASKED = "asked"

    /**
     * A missing key reads as false, meaning never asked.
     */
    fun alreadyAsked(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ASKED, false)

    fun markAsked(context: Context) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ASKED, true).apply()
    }

    /** Whether the POST_NOTIFICATIONS runtime permission is granted — always true
     *  below API 33, where notifications need no runtime grant. */
    fun granted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Show the ask only when:
     *  1. the runtime prompt exists (API 33+),
     *  2. the permission is not granted,
     *  3. we have never asked before,
     *  4. the user has game exchanges.
     */
    fun shouldAsk(sdk: Int, granted: Boolean, alreadyAsked: Boolean, exchanges: Int): Boolean =
        sdk >= Build.VERSION_CODES.TIRAMISU && !granted && !alreadyAsked && exchanges > 0
}
