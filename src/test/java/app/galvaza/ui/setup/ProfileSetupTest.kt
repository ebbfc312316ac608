/*
 * Drives profile setup under Robolectric against the test backend. It covers creating a profile
 * from a username, a listed city and a console, and the location button with a simulated fix and
 * the typed-city check. It also covers the username hints from the server, the locked field once a
 * username exists, and signing out from the top bar of the full app. setUp signs up a fresh
 * account that needs a profile and binds the screen to Session.profile, so a later session change
 * reaches it.
 */
package app.galvaza.ui.setup

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.auth.AuthManager
import app.galvaza.data.AppState
import app.galvaza.data.Onboarding
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.PlayShareApp
import app.galvaza.ui.PlayShareTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun text(id: Int) = compose.activity.getString(id)
    /**
     * Lets Compose settle before each check of the condition, for up to ten seconds.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    private fun shows(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** A signed-up account without a profile, on the setup screen. */
    private fun setUp() {
        TestBackend.signUp("setup")
        runBlocking { Session.load(AuthManager.uid.value) }
        // A new account starts in NeedsProfile with no profile, the state this screen serves.
        assertEquals(AppState.NeedsProfile(null), Session.state.value)
        // The screen collects the session's profile as state, so a profile loaded later recomposes
        // it.
        compose.setContent { PlayShareTheme { ProfileSetupScreen(Session.profile.collectAsState().value) } }
    }

    @Test
    fun `a new member picks a username, a listed city and a console, and Done makes the profile`() {
        setUp()
        // A unique name keeps the run clear of usernames taken earlier.
        val name = TestBackend.unique("setup_")
        compose.onNodeWithText(text(R.string.setup_username)).performTextInput(name)
        // Waits for the server to report the name free before going on.
        shows(text(R.string.setup_username_available))
        compose.onNodeWithText(Console.NINTENDOSWITCH.shortName).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.setup_city)).performClick()
        compose.onNodeWithText("Lyon, France").performClick()
        // Picking Lyon shows its be-first hint, which means the city's stats have loaded.
        shows(compose.activity.getString(R.string.setup_city_be_first, "Lyon"))
        compose.onNodeWithText(text(R.string.common_done)).performScrollTo().performClick()
        // Done creates the profile; the session then moves to Ready and holds it.
        until { Session.state.value is AppState.Ready }
        val profile = Session.profile.value!!
        assertEquals(name, profile.username)
        assertEquals("Lyon, France", profile.visibleLocation)
        assertEquals(listOf(Console.NINTENDOSWITCH.id), profile.consoles)
    }

    @Test
    fun `use my location reads a fix and geocodes it, and a typed city is checked`() {
        val app = compose.activity.application
        // Coarse location is granted and the fused provider enabled before the screen opens, so
        // the button can request a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.FUSED_PROVIDER, true)
        setUp()
        shows(text(R.string.setup_use_my_location))
        compose.onNodeWithText(text(R.string.setup_use_my_location)).performClick()
        // The simulated fix goes to the listener that the button registered.
        shadowOf(manager).simulateLocation(Location(LocationManager.FUSED_PROVIDER).apply { latitude = 53.08; longitude = 8.8 })
        // Robolectric's geocoder knows no address (the app makes its own Geocoder), so no city comes.
        shows(text(R.string.setup_location_failed))
        compose.onNodeWithText(text(R.string.setup_other_city)).performClick()
        // Bremen 2 contains a digit, so the name error shows.
        compose.onNodeWithText(text(R.string.setup_city_name)).performTextInput("Bremen 2")
        shows(text(R.string.setup_city_name_invalid))
    }

    @Test
    fun `the username hint follows the server's answer, and a username the profile has is locked`() {
        val taken = TestBackend.member("taken").username!!
        setUp()
        val field = compose.onNodeWithText(text(R.string.setup_username))
        field.performTextInput("ab")
        // Each hint follows the server's answer: ab is malformed, Admin is not available, and an
        // existing member's name is taken.
        shows(text(R.string.error_username_malformed))
        field.performTextReplacement("Admin")
        shows(text(R.string.error_username_not_available))
        field.performTextReplacement(taken)
        shows(text(R.string.error_username_taken))
        // Another account whose profile already has a username: a new view model, field locked.
        TestBackend.signUp("locked")
        val own = TestBackend.unique("own_")
        runBlocking { Session.api.createMe(own); Session.load(AuthManager.uid.value) }
        shows(own)
        // The field shows the account's own username and cannot be edited.
        compose.onNodeWithText(own).assertIsNotEnabled()
    }

    @Test
    fun `Sign out in the top bar returns to sign-in with nobody signed in`() {
        TestBackend.signUp("leaver")
        // Marks onboarding as done so that the app opens on setup, not on the onboarding pages.
        Onboarding.finish()
        // The full app picks its screen from session state, so a signed-up account without a
        // profile lands on setup.
        compose.setContent { PlayShareTheme { PlayShareApp(null) {} } }
        shows(text(R.string.setup_title))
        compose.onNodeWithText(text(R.string.account_sign_out)).performClick()
        shows(text(R.string.login_sign_in))
        assertNull(AuthManager.uid.value)
        // Signing out leaves no uid, and the session is SignedOut.
        assertEquals(AppState.SignedOut, Session.state.value)
    }
}
