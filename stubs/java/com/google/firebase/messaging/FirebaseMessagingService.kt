// Stand-ins for Firebase Cloud Messaging's service base class and message. A run hands a
// RemoteMessage to the app's service (onMessageReceived) as the system would on a push.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Receives new registration tokens and data messages. */
open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    /** Messages arrive through the calls above, never by binding. */
    final override fun onBind(intent: Intent?): IBinder? = null
}

/** A data message: its key-value pairs. */
class RemoteMessage(val data: Map<String, String>)
