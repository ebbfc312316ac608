// A stand-in for Firebase Cloud Messaging's FirebaseMessaging: hands out this install's
// registration token. Nothing is pushed through it; a run delivers messages to the service itself.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** This install's registration token, kept until [deleteToken] so a fresh one is minted next. */
class FirebaseMessaging private constructor() {
    private var current: String? = null

    val token: Task<String>
        get() = Tasks.forResult(synchronized(this) { current ?: "fcm-${UUID.randomUUID()}".also { current = it } })

    fun deleteToken(): Task<Void> {
        synchronized(this) { current = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
