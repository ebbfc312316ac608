/*
 * Exercises the profile-code screens with the test backend. It covers the own QR code with its
 * username gate, brightness boost and share chooser, then camera scanning with a refused
 * permission and the Settings link. It also covers the link screen that turns a username into a
 * person, and the view model's scan throttling with an injected look-up and clock. Navigation
 * callbacks append strings to opened, so each test checks which callbacks fired and in what order.
 */
package app.galvaza.ui.profilecode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiError
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileCodeScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Each navigation callback adds one string, for example "user <id> true" for a scanned person,
     * so order and arguments can be asserted as a single list.
     */
    private val opened = mutableListOf<String>()

    /**
     * Every callback writes into opened; a test passes its own view model when it must call
     * scanned on it directly.
     */
    private fun show(vm: ProfileCodeViewModel = ProfileCodeViewModel()) = compose.setContent {
        PlayShareTheme {
            ProfileCodeScreen(
                onBack = { opened += "back" },
                onUser = { id, ask -> opened += "user $id $ask" },
                onOwnLibrary = { opened += "library" },
                onAccount = { opened += "account" },
                vm = vm,
            )
        }
    }

    /** Waits for a server round trip: its reply reaches the view model through the main looper. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) {
        // Idling the looper inside each poll lets the check see replies posted since the last
        // poll; the wait gives up after ten seconds.
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    /**
     * True when at least one node has this text; unlike assertExists, it can be polled without
     * throwing.
     */
    private fun text(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun `my code asks for a username first, then shows the QR at full brightness and shares the link`() {
        TestBackend.signUp()
        // The fresh account has no username yet, so the screen opens on the username prompt.
        runBlocking { Session.load(AuthManager.uid.value) }
        show()
        compose.onNodeWithText("Pick a username to get your QR code.").assertExists()
        compose.onNodeWithText("Go to Account").performClick()
        // Go to Account only navigates; no other callback fires.
        assertEquals(listOf("account"), opened)

        // member switches the session to an account that has a username, so waiting for Share link
        // checks that the open screen reacts to the profile change.
        val me = TestBackend.member("coder")
        compose.waitUntil { text("Share link") }
        compose.onNodeWithContentDescription("QR code").assertExists()
        val window = compose.activity.window
        // Showing the code overrides the window brightness to full through its layout params.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, window.attributes.screenBrightness)
        compose.onNodeWithText("Share link").performScrollTo().performClick()
        // Share link starts a chooser wrapping a SEND intent; Robolectric records it instead of
        // showing it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the profile link with the device language appended, en under
        // Robolectric's default locale.
        assertEquals("${me.profileLinkUrl}?lang=en", send.getStringExtra(Intent.EXTRA_TEXT))
        // Leaving the code gives the window its own brightness back.
        compose.onNodeWithText("Scan").performScrollTo().performClick()
        // Lets the code view be disposed before the brightness is read back.
        compose.waitForIdle()
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.attributes.screenBrightness)
    }

    @Test
    fun `scanning asks for the camera, offers Settings when refused, and opens the person of a scanned code`() {
        // Two members are made in turn; the later one, me, is the signed-in account, so its own
        // link should lead to the library.
        val them = TestBackend.member("scanned")
        val me = TestBackend.member("scanner")
        val vm = ProfileCodeViewModel()
        show(vm)
        compose.onNodeWithText("Scan").performClick()
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // The Scan click asks only for the camera; the test answers that request by hand with a
        // denial.
        val ask = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("Camera access is off. Allow it in Settings to scan codes.").assertExists()
        compose.onNodeWithText("Open settings").performClick()
        val settings = activity.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Open settings targets this app's own details page through a package: URI.
        assertEquals("package:${compose.activity.packageName}", settings.dataString)

        // Robolectric has no camera: each frame goes from the decoder to the view model as the analyzer sends it.
        vm.scanned(qrFrame(them.profileLinkUrl!!).decode()!!, Session.profile.value)
        until { opened.isNotEmpty() }
        // The second frame is sent only after the first outcome has navigated, since frames are
        // dropped while an outcome waits.
        vm.scanned(qrFrame(me.profileLinkUrl!!).decode()!!, Session.profile.value)
        until { opened.size == 2 }
        // Someone else's code opens them with the flag true; one's own code opens the library
        // instead.
        assertEquals(listOf("user ${them.id} true", "library"), opened)
    }

    @Test
    fun `a profile link opens the person, or an error to retry`() {
        val them = TestBackend.member("linked")
        // Both members are asked for with the same name; the test relies on their usernames
        // differing to tell the two look-ups apart.
        val other = TestBackend.member("linked")
        val me = TestBackend.member("follower")
        // slug is Compose state, so assigning it recomposes ProfileLinkScreen with the new
        // username and starts a fresh look-up.
        var slug by mutableStateOf(them.username!!)
        compose.setContent {
            PlayShareTheme {
                ProfileLinkScreen(slug, onBack = { opened += "back" }, onUser = { opened += "user $it" }, onOwnLibrary = { opened += "library" })
            }
        }
        until { opened.isNotEmpty() }
        // The link screen calls onUser with the id alone, unlike the scan flow, which adds a flag.
        assertEquals(listOf("user ${them.id}"), opened)

        // Signed out, the look-up fails; signed in again, Try again opens the person.
        AuthManager.signOut()
        slug = other.username!!
        until { text("You're signed out. Please sign in again.") }
        TestBackend.signIn(me.email!!)
        // Try again repeats the look-up for the current slug now that someone is signed in.
        compose.onNodeWithText("Try again").performClick()
        until { opened.size == 2 }
        assertEquals("user ${other.id}", opened.last())
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals("back", opened.last())
    }

    @Test
    fun `the scanner looks a code up once, retries a failed one after the pause, and waits for the outcome`() {
        // The steps from 10 000 to 12 500 and 13 000 ms bracket the retry pause: a failed code is
        // not asked again 2 500 ms later, but it is 3 000 ms later.
        var clock = 10_000L
        val asked = mutableListOf<String>()
        // Starts as a network failure; each later assignment changes what the next look-up
        // returns.
        var reply: () -> ApiPublicProfile? = { throw ApiError.Network }
        // Both the look-up and the clock are injected, so every slug asked for is recorded and
        // time moves only when the test sets it.
        val vm = ProfileCodeViewModel(lookUp = { asked += it; reply() }, now = { clock })
        // The id me differs from every looked-up id, so no scan here resolves to the own library.
        val me = ApiProfile(id = "me", profileLinkUrl = "https://${ProfileLinks.OPEN_HOST}/me")
        // Idles the main looper after each frame so the look-up's reply has reached state before
        // the assertion.
        fun scan(text: String) = vm.scanned(text, me).also { shadowOf(Looper.getMainLooper()).idle() }

        scan("https://elsewhere.example/anna")
        // A link off the accepted hosts is rejected without a look-up; asked later holds no entry
        // for it.
        assertEquals(R.string.profile_code_not_playshare, vm.state.value.scanMessageRes)
        scan("https://${ProfileLinks.OPEN_HOST}/anna")
        assertEquals(R.string.error_network, vm.state.value.scanMessageRes)
        clock = 12_500L
        scan("https://${ProfileLinks.OPEN_HOST}/anna")
        // The repeat at 12 500 ms made no second call: asked still holds only the failed anna.
        assertEquals(listOf("anna"), asked)
        clock = 13_000L
        reply = { null }
        scan("https://${ProfileLinks.OPEN_HOST}/anna")
        // At 13 000 ms anna is asked again, and a null reply means no such user.
        assertEquals(R.string.user_not_found, vm.state.value.scanMessageRes)
        reply = { ApiPublicProfile(id = "u2") }
        scan("https://${ProfileLinks.OPEN_HOST}/bob")
        // bob resolves to u2 with the flag true, and the outcome stays in state until it is
        // handled.
        assertEquals(ProfileLinkOutcome.Profile("u2", true), vm.state.value.outcome)
        // Frames read while an outcome waits are dropped; the same code again is not looked up.
        scan("https://${ProfileLinks.OPEN_HOST}/carl")
        // outcomeHandled clears the waiting outcome; carl, scanned while it waited, was never
        // asked.
        vm.outcomeHandled()
        scan("https://${ProfileLinks.OPEN_HOST}/bob")
        // bob scanned again after handling is not looked up: the list has no carl and only one
        // bob.
        assertEquals(listOf("anna", "anna", "bob"), asked)
    }
}
