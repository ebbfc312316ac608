package app.galvaza.push

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTextTest {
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
        assertEquals("" to " offered you  games for ", render("alertLocKey" to offered, "alertLocArgs" to "not json"))
        assertEquals("Sent title" to "Sent body", render("alertTitleLocKey" to "Unknown", "alertTitle" to "Sent title", "alertLocKey" to "Unknown", "alertBody" to "Sent body"))
        assertEquals("Messages" to "", render("type" to "newMessage"))
        assertNull(render("type" to "unknown"))
        assertNull(render())
    }
}
