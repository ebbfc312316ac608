/*
 * Plain JVM tests of the pure rules behind game pictures and the public page row, with worked
 * cases. PS5, PS4 and Switch give PlayStation 2, Nintendo 1 and All 3, while two PlayStations
 * alone give no choice.
 */
package app.galvaza.ui.account

import app.galvaza.model.Console
import app.galvaza.model.ConsoleFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PictureRulesTest {
    @Test
    fun `pictures are offered per family only when there are two systems, and pages hold five games up to ten pages`() {
        assertEquals(
            listOf(
                PictureChoice(PictureScope.Family(ConsoleFamily.PLAYSTATION), 2),
                PictureChoice(PictureScope.Family(ConsoleFamily.NINTENDO), 1),
                PictureChoice(PictureScope.All, 3),
            ),
            GamesPicture.choices(listOf(Console.PS5, Console.PS4, Console.NINTENDOSWITCH)),
        )
        assertEquals(2, GamesPicture.choices(listOf(Console.PS5, Console.GENESIS)).size)
        assertEquals(emptyList<PictureChoice>(), GamesPicture.choices(listOf(Console.PS5, Console.PS4)))
        assertEquals(emptyList<PictureChoice>(), GamesPicture.choices(listOf(Console.GENESIS, null)))
        assertTrue(PictureScope.All.includes(null))
        assertTrue(PictureScope.Family(ConsoleFamily.XBOX).includes(Console.XBOX360))
        assertFalse(PictureScope.Family(ConsoleFamily.XBOX).includes(null))
        // Seven games split into pages of five and two; eighty games stop at ten pages.
        assertEquals(listOf(5, 2), GamesPicture.pages((1..7).toList()).map { it.size })
        assertEquals(10, GamesPicture.pages((1..80).toList()).size)
    }

    @Test
    fun `the card shows the page link as host and slug, and names without emoji`() {
        assertEquals(
            GamesPicture.PageAddress("https://p.example/alice/", "p.example", "alice"),
            GamesPicture.pageAddress(true, "https://p.example/alice/"),
        )
        // No address is given unless the page is public and the URL has a slug after the host.
        assertNull(GamesPicture.pageAddress(false, "https://p.example/alice"))
        assertNull(GamesPicture.pageAddress(true, "https://p.example/"))
        assertEquals("Mario Kart 8", GamesPicture.withoutEmoji("Mario 🏎️  Kart\t8 ✨"))
        assertEquals("Ann Lee", GamesPicture.headerName("🎮 Ann  Lee", "ann"))
        // A name made only of emoji falls back to the username without its @; with no username the
        // name is kept as it is.
        assertEquals("ann", GamesPicture.headerName("🎮🎮", "@ann"))
        assertEquals("🎮", GamesPicture.headerName("🎮", null))
    }

    @Test
    fun `the public page row follows what the server reported`() {
        assertEquals(PublicPageState.AVAILABLE, publicPageState(null, "https://p.example/ann"))
        // A blank URL counts as not served even when a username exists; an empty username with no
        // URL needs a username.
        assertEquals(PublicPageState.NOT_SERVED, publicPageState("ann", " "))
        assertEquals(PublicPageState.NEEDS_USERNAME, publicPageState("", null))
        assertEquals("p.example/ann", publicPageDisplayAddress("https://p.example/ann"))
    }
}
