/*
 * Renders the how-to guide and scrolls to each card title in turn, asserting it ends up displayed,
 * then taps the back icon and checks that onBack ran. The titles are read from string resources
 * through the activity, so the test matches whatever text the resources give.
 */
package app.galvaza.ui.howto

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.R
import app.galvaza.ui.PlayShareTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HowToUseScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun `every card of the guide can be scrolled to, and back leaves`() {
        var left = false
        compose.setContent { PlayShareTheme { HowToUseScreen(onBack = { left = true }) } }
        // performScrollTo fails if a title is missing or has no scrollable ancestor, so every card
        // must be reachable by scrolling.
        listOf(
            R.string.howto_tabs_title, R.string.howto_search_title, R.string.howto_collection_title,
            R.string.howto_exchange_title, R.string.howto_safety_title, R.string.howto_ask_title,
            R.string.howto_new_games_title, R.string.howto_qr_title, R.string.howto_topup_title,
            R.string.howto_selling_title, R.string.howto_public_page_title, R.string.howto_updates_title,
        ).forEach { compose.onNodeWithText(compose.activity.getString(it)).performScrollTo().assertIsDisplayed() }
        // The back icon is found by its content description, the common back string.
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.common_back)).performClick()
        assertTrue(left)
    }
}
