package app.galvaza.push

import app.galvaza.auth.AuthManager
import app.galvaza.auth.await
import app.galvaza.data.Session
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps this device's FCM registration token registered with the backend API.
 */
object PushTokens {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and later launches; IO suits
     * the network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Registers [token], or the current FCM token when none is handed in. Only runs when
     * auth is configured and a user is signed in.
     */
    fun register(token: String? = null) {
        if (!AuthManager.isConfigured()) return
        if (AuthManager.currentUid == null) return
        // Returns at once; registration finishes later.
        scope.launch {
            runCatching {
                // A handed-in token is sent as is, without asking FirebaseMessaging.
                val fcm = token ?: FirebaseMessaging.getInstance().token.await()
                Session.api.registerDevice(fcm)
            }
            // Failures are ignored.
        }
    }

    /** Whether this device may hold a registered token: auth is configured and a user is signed in. */
    fun authorized(): Boolean = AuthManager.isConfigured() && AuthManager.currentUid != null

    /**
     * Registers the current FCM token again, in the caller's coroutine (on each resume), so a
     * token that changed while the app was away reaches the backend. Failures are ignored.
     */
    suspend fun reconcile() {
        if (!authorized()) return
        try {
            Session.api.registerDevice(FirebaseMessaging.getInstance().token.await())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }

    /**
     * Removes this device's current FCM token from the backend, e.g. on sign-out.
     * Failures are ignored.
     */
    suspend fun unregister() {
        if (!AuthManager.isConfigured()) return
        // Unlike register, this runs in the caller's coroutine, so the caller waits until the
        // backend call ends or fails.
        runCatching {
            val fcm = FirebaseMessaging.getInstance().token.await()
            Session.api.unregisterDevice(fcm)
        }
    }

    /**
     * Deletes the local FCM token so that a fresh one is minted next time.
     */
    fun rotateAfterSignOut() {
        if (!AuthManager.isConfigured()) return
        scope.launch { runCatching { FirebaseMessaging.getInstance().deleteToken().await() } }
    }
}
