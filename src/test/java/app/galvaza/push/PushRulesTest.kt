/*
 * Checks PushText.render, which turns a push's data map into a title and body pair, and the route
 * and id rules of Notifications, with no service or network. As the cases show, render tries the
 * localized template keys, then the sent alertTitle and alertBody, then a title for the type, and
 * returns null when none applies.
 */
package app.galvaza.push

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushRulesTest {
    /**
     * Builds the data map from the pairs and renders with the test app's resources.
     */
    private fun render(vararg data: Pair<String, String>) = PushText.render(RuntimeEnvironment.getApplication(), mapOf(*data))

    @Test
    fun `pushes render from the localized templates, falling back to the sent text, then to the type's title`() {
        val offered = "%1\$@ offered you %2\$@ games for %3\$@"
        assertEquals(
            "New exchange request" to "Ann offered you 2 games for Zelda",
            render("alertTitleLocKey" to "New exchange request", "alertLocKey" to offered, "alertLocArgs" to """["Ann","2","Zelda"]"""),
        )
        // Missing or unreadable args format as blanks rather than failing.
        assertEquals("" to "Ann offered you  games for ", render("alertLocKey" to offered, "alertLocArgs" to """["Ann"]"""))
        // Args that are not JSON leave every placeholder blank, the first one included.
        assertEquals("" to " offered you  games for ", render("alertLocKey" to offered, "alertLocArgs" to "not json"))
        // Keys with no local template fall back to the sent title and body.
        assertEquals("Sent title" to "Sent body", render("alertTitleLocKey" to "Unknown", "alertTitle" to "Sent title", "alertLocKey" to "Unknown", "alertBody" to "Sent body"))
        // A known type with nothing else still gets its type's title and an empty body; an unknown
        // type or an empty map renders null.
        assertEquals("Messages" to "", render("type" to "newMessage"))
        assertNull(render("type" to "unknown"))
        assertNull(render())
    }

    @Test
    fun `only the known routes are opened, and each push type leads to its own`() {
        listOf("exchanges", "nearby", "newGames", "chat/c_1-2", "owners/g1").forEach { assertEquals(it, Notifications.safeRoute(it)) }
        // Only the listed routes, or chat and owners followed by a single id segment, pass; empty
        // ids, extra segments, query strings, URLs and any other route give null.
        listOf(null, "", "account", "chat/", "chat/a/b", "owners/g1?x", "https://x.example", "exchanges/1").forEach { assertNull(Notifications.safeRoute(it)) }
        assertEquals("exchanges", Notifications.routeFor(mapOf("type" to "exchangeCountered")))
        assertEquals("owners/g1", Notifications.routeFor(mapOf("type" to "wishlistedGameAvailable", "gameId" to "g1")))
        // A gameId that fails the route check falls back to nearby rather than opening a bad path.
        assertEquals("nearby", Notifications.routeFor(mapOf("type" to "wishlistedGameAvailable", "gameId" to "../x")))
        assertEquals("newGames", Notifications.routeFor(mapOf("type" to "newGamesDigest")))
        assertEquals("chat/c1", Notifications.routeFor(mapOf("type" to "newMessage", "chatId" to "c1")))
        // A type without a route gives null.
        assertNull(Notifications.routeFor(mapOf("type" to "shareAsk")))
        // Repeated pushes about one thing replace each other; other things stack.
        val chat = mapOf("type" to "newMessage", "chatId" to "c1")
        // The id depends on the data naming the thing, not on the second argument: one chat with a
        // and b shares an id, while another chat gets its own.
        assertEquals(Notifications.notificationId(chat, "a"), Notifications.notificationId(chat, "b"))
        assertNotEquals(Notifications.notificationId(chat, "a"), Notifications.notificationId(chat + ("chatId" to "c2"), "a"))
    }
}
