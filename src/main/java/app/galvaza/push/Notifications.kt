/*
 * Sets up two high-importance notification channels, maps push data to in-app routes, and posts
 * notifications that reopen AppActivity with that route as an extra. show ties the pieces
 * together: routeFor derives the route, passing some routes through safeRoute. notificationId
 * serves as both the PendingIntent request code and the notification id, and the push type picks
 * the channel. On Android 8 and later, createChannels must have run before show posts, or the
 * notification is dropped.
 */
package app.galvaza.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.galvaza.AppActivity
import app.galvaza.R

/**
 * Notification channels, the push -> deep-link route mapping, and display.
 */
object Notifications {
    const val CHANNEL_EXCHANGES = "exchanges"
    const val CHANNEL_MESSAGES = "messages"
    /**
     * Intent extra key under which show stores the route; the value is null whenever routeFor
     * finds no route.
     */
    const val EXTRA_ROUTE = "route"

    /**
     * An entity id must hold at least one ASCII letter, digit, underscore or hyphen and nothing
     * else, so "chat/abc_1" passes while "chat/a/b" and "chat/" fail.
     */
    private val CHAT_ROUTE = Regex("^chat/[A-Za-z0-9_-]+$")
    private val OWNERS_ROUTE = Regex("^owners/[A-Za-z0-9_-]+$")

    fun createChannels(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        // Re-creating an existing channel id updates only its name and keeps the importance the
        // user set, so repeated calls do not reset user choices.
        nm?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_EXCHANGES,
                context.getString(R.string.channel_exchanges),
                NotificationManager.IMPORTANCE_HIGH,
            ),
        )
        nm?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_MESSAGES,
                context.getString(R.string.channel_messages),
                NotificationManager.IMPORTANCE_HIGH,
            ),
        )
    }

    /**
     * The route whitelist - returns the route when it is an allowed one, else null.
     */
    fun safeRoute(route: String?): String? = when {
        route == null -> null
        route == "exchanges" || route == "nearby" || route == "newGames" -> route
        CHAT_ROUTE.matches(route) || OWNERS_ROUTE.matches(route) -> route
        else -> null
    }

    /** The deep-link route for the payload's type. */
    fun routeFor(data: Map<String, String>): String? = when (data["type"]) {
        "newExchange", "exchangeAccepted", "exchangeCountered", "exchangeConfirmedSuccess" ->
            "exchanges"
        "wishlistedGameAvailable" ->
            safeRoute(data["gameId"]?.let { "owners/$it" }) ?: "nearby"
        "newGamesDigest" -> "newGames"
        "newMessage" -> data["chatId"]?.let { "chat/$it" }
        else -> null
    }

    /** Stable per type+entity id so repeated pushes replace instead of stacking. */
    fun notificationId(data: Map<String, String>, title: String): Int {
        val type = data["type"]
        // The first present id wins in this order, and with none the title stands in: type
        // newGamesDigest titled "New games" gives "newGamesDigest:New games". A missing type
        // renders as "null" in the key.
        val entity = data["chatId"] ?: data["exchangeId"] ?: data["gameId"] ?: title
        return "$type:$entity".hashCode()
    }

    fun show(context: Context, data: Map<String, String>, title: String, body: String) {
        // On Android 13 and later without the runtime permission, nothing is posted and the call
        // returns without error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return
        val intent = Intent(context, AppActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(EXTRA_ROUTE, routeFor(data))
        // Reusing the notification id as request code keeps a separate PendingIntent per
        // notification, since extras don't count when PendingIntents are matched.
        // FLAG_UPDATE_CURRENT lets a repeat push with the same id refresh the stored route.
        val requestCode = notificationId(data, title)
        val pending = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Only newMessage goes to the messages channel; every other or missing type lands on
        // exchanges.
        val channel = if (data["type"] == "newMessage") CHANNEL_MESSAGES else CHANNEL_EXCHANGES
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        NotificationManagerCompat.from(context).notify(requestCode, notification)
    }
}
