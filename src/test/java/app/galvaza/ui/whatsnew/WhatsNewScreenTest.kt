/*
 * Tests the What's new UI under Robolectric with the app's theme. The first test renders the
 * full-page screen and checks that it shows the curated release and reports Back through its
 * callback. The second test feeds the sheet from a WhatsNewManager and hides it by clearing a
 * Compose state. It then checks that the manager has nothing left to present, and re-renders the
 * sheet with a hand-built single release to check its title variant.
 */
package app.galvaza.ui.whatsnew

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.data.MemoryVersionStore
import app.galvaza.data.WhatsNewManager
import app.galvaza.data.WhatsNewRelease
import app.galvaza.ui.PlayShareTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhatsNewScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun `the What's new screen lists every curated release`() {
        // Counts the onBack calls, so the test can check that one Back click reaches the callback
        // exactly once.
        var back = 0
        compose.setContent { PlayShareTheme { WhatsNewScreen(onBack = { back++ }) } }
        compose.onNodeWithText("Version 1.2.3").assertExists()
        compose.onNodeWithText("Profile QR codes").assertExists()
        compose.onNodeWithText("Offline mode").assertExists()
        compose.onNodeWithText("Plus smaller fixes and improvements.").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, back)
    }

    @Test
    fun `the sheet shows the releases to present and closes on Continue, after which none are left`() {
        // The store remembers 1.2.0 and the app runs 1.2.7, so there are releases in between to
        // present; the sheet below shows them.
        val manager = WhatsNewManager(MemoryVersionStore("1.2.0"), "1.2.7")
        // single() throws unless exactly one curated release exists, so this line also pins that
        // count; the copy keeps only its first item and drops the fixes line.
        val single = WhatsNewRelease("1.2.7", WhatsNewRelease.all.single().items.take(1), hasMoreFixes = false)
        // Held in Compose state, so assigning to shown recomposes the content; null removes the
        // sheet entirely.
        var shown by mutableStateOf(manager.releasesToPresent())
        compose.setContent {
            PlayShareTheme { shown?.let { WhatsNewSheet(it, onDismiss = { shown = null }) } }
        }
        compose.onNodeWithText("What's new").assertExists()
        compose.onNodeWithText("Version 1.2.3").assertExists()
        compose.onNodeWithText("Cash top-ups").assertExists()
        compose.onNodeWithText("Continue").performScrollTo().performClick()
        // Polls until the sheet's item has left the semantics tree, instead of asserting straight
        // after the click.
        compose.waitUntil { compose.onAllNodesWithText("Cash top-ups").fetchSemanticsNodes().isEmpty() }
        // The same manager now gives null, so a later start with this store would show no sheet.
        assertNull(manager.releasesToPresent())
        // A single release of the running version names it in the title instead of a header.
        shown = listOf(single)
        compose.onNodeWithText("What's new in 1.2.7").assertExists()
        // With one release for the running version, no per-version header is drawn.
        compose.onAllNodesWithText("Version 1.2.7").assertCountEquals(0)
        // hasMoreFixes = false removes the closing fixes line.
        compose.onAllNodesWithText("Plus smaller fixes and improvements.").assertCountEquals(0)
    }
}
