package app.galvaza.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsoleTest {
    @Test
    fun `back-compat lists and the disc fallback decide what a console plays`() {
        assertTrue(Console.canPlay(1, Console.WII.id, listOf(Console.WIIU.id)))
        // Not transitive: a Wii U does not play GameCube games.
        assertFalse(Console.canPlay(1, Console.GAMECUBE.id, listOf(Console.WIIU.id)))
        // A second id of an entry counts.
        assertTrue(Console.canPlay(1, "99", listOf(Console.NES.id)))
        // Xbox discs on Xbox One only where listed.
        assertTrue(Console.canPlay(348, "11", listOf("49")))
        assertFalse(Console.canPlay(349, "11", listOf("49")))
        assertEquals("NES", Console.shortName("99"))
        assertEquals("1234", Console.shortName("1234"))
    }
}
