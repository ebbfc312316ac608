/*
 * Renders the full AccountScreen and exports the member's shared games as pictures. The member
 * plays Switch and PS4; five Switch games and God of War give an All choice of 6 and a PlayStation
 * choice of 1. Choosing All splits the six games into pages of five, so two PNG files are written
 * under the cache's pictures folder. They are handed to a chooser that wraps an
 * ACTION_SEND_MULTIPLE intent with one content URI per page.
 */
package app.galvaza.ui.account

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.GameStatus
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.PlayShareTheme
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PicturesTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun `pictures of the shared games are rendered as PNG pages and handed to the share sheet`() {
        TestBackend.member("pictures", consoles = listOf(Console.NINTENDOSWITCH.id, Console.PS4.id))
        listOf("Breath of the Wild", "Super Mario Odyssey", "Mario Kart 8", "Animal Crossing", "Smash Bros. Ultimate")
            .forEach { TestBackend.game(it, GameStatus.SHARED, Console.NINTENDOSWITCH.id) }
        TestBackend.game("God of War", GameStatus.SHARED)
        compose.setContent {
            PlayShareTheme {
                AccountScreen(onBack = {}, onUser = {}, onHowToUse = {}, onQrCode = {}, onWhatsNew = {}, onNewGamesAlerts = {}, onAppIcon = {})
            }
        }
        compose.onNodeWithText(text(R.string.picture_share_games)).performScrollTo().performClick()
        val all = text(R.string.picture_choice, text(R.string.picture_all_games), 6)
        until { compose.onAllNodes(hasText(all)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(R.string.picture_choice, text(R.string.console_family_playstation), 1)).assertExists()
        compose.onNodeWithText(all).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // through also rather than read twice.
        until { shadowOf(compose.activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE to "image/png", send.action to send.type)
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Both pages are shared through content URIs of the app.galvaza.updates authority, not as
        // file paths.
        assertEquals(listOf("app.galvaza.updates", "app.galvaza.updates"), uris.map { it.authority })
        // Sorting makes the order of the names fixed whatever order the directory walk returns
        // them in.
        val pages = File(compose.activity.cacheDir, "pictures").walk().filter { it.isFile }.sorted().toList()
        assertEquals(listOf("playshare-swap-1.png", "playshare-swap-2.png"), pages.map { it.name })
        // PNG files of 1080×1350 (Robolectric's legacy graphics draw little into them).
        pages.forEach { page ->
            val head = ByteBuffer.wrap(page.inputStream().use { it.readNBytes(24) })
            // ByteBuffer reads big-endian by default, which matches PNG: bytes 0 to 3 begin the
            // signature, and the IHDR chunk keeps the width at 16 and the height at 20.
            assertEquals(listOf(0x89504E47.toInt(), 1080, 1350), listOf(head.getInt(0), head.getInt(16), head.getInt(20)))
        }
        // The clip data carries one item per page, alongside the stream extra.
        assertEquals(2, send.clipData!!.itemCount)
    }
}
