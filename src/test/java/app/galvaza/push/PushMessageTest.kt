/*
 * Drives PlayShareMessagingService under Robolectric and reads what it posts through the shadow
 * NotificationManager. The test first sends three messages that must post nothing, then two that
 * must post: an exchange offer built from localized templates and a chat message carrying sent
 * text. It then checks each notification's channel, text and the activity intent behind its tap.
 */
package app.galvaza.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import app.galvaza.AppActivity
import app.galvaza.TestBackend
import app.galvaza.auth.AuthManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    /**
     * A getter, so each read sees every notification posted so far.
     */
    private val posted get() = shadowOf(manager).allNotifications

    @Test
    fun `a data message posts its text on the channel of its type, and the tap opens its route`() {
        val service = Robolectric.setupService(PlayShareMessagingService::class.java)
        val message = mapOf(
            "type" to "newExchange", "exchangeId" to "x1", "alertTitleLocKey" to "New exchange request",
            "alertLocKey" to "%1\$@ offered you %2\$@ games for %3\$@", "alertLocArgs" to """["Ann","2","Zelda"]""",
        )
        // Signed out, for another backend, or without the permission: nothing is shown.
        TestBackend.start()
        // Signed out with the permission granted, so only the sign-in state can block this first
        // message.
        AuthManager.signOut()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(RemoteMessage(message))
        // member signs in, so the next message is blocked only by naming another backend.
        TestBackend.member("pushed")
        service.onMessageReceived(RemoteMessage(message + ("backend" to "other")))
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Signed in and for this backend, but without POST_NOTIFICATIONS.
        service.onMessageReceived(RemoteMessage(message))
        assertEquals(0, posted.size)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(RemoteMessage(message))
        service.onMessageReceived(RemoteMessage(mapOf("type" to "newMessage", "chatId" to "c1", "alertTitle" to "Ann", "alertBody" to "Still on?")))
        // Sorted by channel id so the destructuring pairs them in a fixed order; the assertions
        // below expect the exchange offer first.
        val (offer, chat) = posted.sortedBy { it.channelId }
        assertEquals(Notifications.CHANNEL_EXCHANGES, offer.channelId)
        assertEquals("New exchange request", offer.extras.getString(Notification.EXTRA_TITLE))
        // The %n$@ placeholders take the JSON args by position: Ann, 2, Zelda.
        assertEquals("Ann offered you 2 games for Zelda", offer.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Notifications.CHANNEL_MESSAGES, chat.channelId)
        assertEquals("Still on?", chat.extras.getString(Notification.EXTRA_TEXT))
        // The channels the app made at start.
        assertTrue(manager.notificationChannels.map { it.id }
            .containsAll(listOf(Notifications.CHANNEL_EXCHANGES, Notifications.CHANNEL_MESSAGES)))

        listOf(offer to "exchanges", chat to "chat/c1").forEach { (notification, route) ->
            val tap = shadowOf(notification.contentIntent).savedIntent
            assertEquals(AppActivity::class.java.name, tap.component?.className)
            assertEquals(route, tap.getStringExtra(Notifications.EXTRA_ROUTE))
            // FLAG_ACTIVITY_SINGLE_TOP lets a tap reach an AppActivity already on top instead of
            // starting another.
            assertTrue(tap.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        }
    }
}
