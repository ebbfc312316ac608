package app.galvaza.push

import android.content.Context
import app.galvaza.auth.AuthManager
import app.galvaza.data.Badges
import app.galvaza.data.Session
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives FCM data pushes. Only `backend: "vps"` (or unset) pushes are
 * handled, and only while a user is signed in.
 */
class PlayShareMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) = PushTokens.register(token)

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val backend = data["backend"]
        // An unset backend counts as "vps".
        if (backend != null && backend != "vps") return
        if (AuthManager.currentUid == null) return // not signed in - nothing to render
        // If nothing renders, neither the refresh nor the notification happens.
        val rendered = PushText.render(this, data) ?: return
        // Fire-and-forget on a new scope not tied to the service. The notification is shown
        // without waiting for the refresh.
        CoroutineScope(Dispatchers.IO).launch {
            Session.refresh(force = true)
            Badges.refresh()
        }
        Notifications.show(this, data, rendered.first, rendered.second)
    }
}
