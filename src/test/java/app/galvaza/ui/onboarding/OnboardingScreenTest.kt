/*
 * Drives the onboarding screen under Robolectric against the real Onboarding store. After init
 * reports it as showing, the test clicks Continue through the titled pages and checks that the
 * last page offers only Let's go. It then confirms that finishing clears the flag, and that a
 * second init reads it back as still cleared.
 */
package app.galvaza.ui.onboarding

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.galvaza.R
import app.galvaza.data.Onboarding
import app.galvaza.ui.PlayShareTheme
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Looks the node up by the activity's string resource, so the checks follow the resource text
     * rather than a hard-coded copy.
     */
    private fun text(id: Int) = compose.onNodeWithText(compose.activity.getString(id))

    @Test
    fun `a fresh install pages through five pages with Continue, finishes with Let's go, and is not shown again`() {
        Onboarding.init(compose.activity)
        assertTrue(Onboarding.showing.value)
        // onFinish is Onboarding::finish itself, so the Let's go click is what clears showing,
        // with nothing in between.
        compose.setContent { PlayShareTheme { OnboardingScreen(onFinish = Onboarding::finish) } }
        // Four pages are checked in this loop; the ready page reached after the fourth Continue
        // makes the fifth.
        listOf(
            R.string.onboarding_welcome_to,
            R.string.onboarding_library_title,
            R.string.onboarding_nearby_title,
            R.string.onboarding_exchange_title,
        ).forEach {
            text(it).assertIsDisplayed()
            text(R.string.onboarding_continue).performClick()
        }
        text(R.string.onboarding_ready_title).assertIsDisplayed()
        // The last page has no Continue, only Let's go.
        text(R.string.onboarding_continue).assertDoesNotExist()
        text(R.string.onboarding_lets_go).performClick()
        assertFalse(Onboarding.showing.value)
        // As at the next launch: the flag was stored.
        Onboarding.init(compose.activity)
        assertFalse(Onboarding.showing.value)
    }
}
