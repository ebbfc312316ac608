/*
 * Compose tests of SignUpScreen and SignInScreen against TestBackend. screen() wraps the content
 * the way the root does: it collects AuthManager.uid and reloads Session each time the uid
 * changes, so a sign-in or sign-out moves Session.state without any navigation. @Before starts the
 * backend and signs out, so every test opens signed out. The tests trace the order of validation
 * on sign-up, the mapping of server errors, the reset flow, a Google account that must accept the
 * terms on sign-up first, and the dialog shown after an account_banned reply. until idles compose
 * before each check; shows only polls the tree.
 */
package app.galvaza.ui.auth

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.auth.AuthManager
import app.galvaza.data.AppState
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.google.GoogleAccounts
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun signedOut() {
        TestBackend.start()
        AuthManager.signOut()
    }

    /** The screen under the root's rule: the session reloads on every auth change. */
    private fun screen(content: @Composable () -> Unit) = compose.setContent {
        val uid by AuthManager.uid.collectAsState()
        // Keyed by uid, the effect restarts on every auth change and loads the matching session,
        // or the signed-out state when uid is null.
        LaunchedEffect(uid) { Session.load(uid) }
        PlayShareTheme { content() }
    }

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * Matching both the label and the text action targets the field itself, not another node that
     * shows the same label.
     */
    private fun type(label: Int, text: String) = compose.onNode(hasText(str(label)) and hasSetTextAction()).performTextReplacement(text)
    private fun click(id: Int) = compose.onNodeWithText(str(id)).performClick()
    private fun google() = compose.onNodeWithText(str(R.string.login_continue_with_google)).performScrollTo().performClick()
    /** Waits for [done], letting the main thread run the view model's work meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); done() }
    private fun shows(id: Int, vararg args: Any) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(id, *args))).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `sign-up checks e-mail, password and terms in turn, maps a taken e-mail, and lands in profile setup`() {
        // The account exists on the server, but nobody is signed in when the screen opens.
        val taken = TestBackend.signUp("taken").also { AuthManager.signOut() }
        screen { SignUpScreen(onBack = {}) }
        type(R.string.login_email, "ann@example")
        type(R.string.login_password, "12345")
        click(R.string.signup_sign_up)
        // The invalid e-mail is reported first, although the password is also too short.
        shows(R.string.error_invalid_email)
        // The spaces around the taken address are trimmed: the next errors are about the password
        // and the e-mail in use, not about an invalid e-mail.
        type(R.string.login_email, " $taken ")
        click(R.string.signup_sign_up)
        shows(R.string.error_weak_password)
        type(R.string.login_password, TestBackend.PASSWORD)
        click(R.string.signup_sign_up)
        // With valid fields, the unchecked terms box is the last check before the server is asked.
        shows(R.string.signup_accept_terms)
        compose.onNode(isToggleable()).performClick()
        click(R.string.signup_sign_up)
        shows(R.string.error_email_in_use)
        val email = "${TestBackend.unique("ann")}@example.com"
        type(R.string.login_email, email)
        click(R.string.signup_sign_up)
        // The new account lands in profile setup with no profile yet, through the uid collected in
        // screen().
        until { Session.state.value == AppState.NeedsProfile(null) }
        assertEquals(email, AuthManager.email)
    }

    @Test
    fun `sign-in with a wrong password shows the mapped error, with the right one a member lands in the app`() {
        val me = TestBackend.member("signin").also { AuthManager.signOut() }
        screen { SignInScreen(onSignUp = {}) }
        type(R.string.login_email, me.email!!)
        type(R.string.login_password, "wrong-pass")
        click(R.string.login_sign_in)
        shows(R.string.error_invalid_credentials)
        // A refused sign-in leaves the session signed out.
        assertEquals(AppState.SignedOut, Session.state.value)
        type(R.string.login_password, TestBackend.PASSWORD)
        click(R.string.login_sign_in)
        // The right password signs in, and the reload puts Ready with this member's profile in the
        // session.
        until { (Session.state.value as? AppState.Ready)?.profile?.id == me.id }
    }

    @Test
    fun `forgot password rejects an invalid e-mail, sends the reset to a valid one and names it`() {
        val email = TestBackend.signUp("reset").also { AuthManager.signOut() }
        screen { SignInScreen(onSignUp = {}) }
        click(R.string.login_forgot_password)
        shows(R.string.login_reset_title)
        // Sending from the reset dialog with no e-mail typed reports an invalid address.
        click(R.string.login_send_reset)
        shows(R.string.error_invalid_email)
        type(R.string.login_email, email)
        click(R.string.login_forgot_password)
        click(R.string.login_send_reset)
        // The confirmation names the address the reset was sent to, and OK closes it.
        shows(R.string.login_reset_sent, email)
        click(R.string.common_ok)
        compose.onNodeWithText(str(R.string.login_reset_sent, email)).assertDoesNotExist()
    }

    @Test
    fun `Google - a new account from sign-in is undone and sent to sign-up, which creates it, then it signs in, and cancelling is quiet`() {
        val email = "${TestBackend.unique("google")}@example.com"
        // The Google picker returns this address, which no account uses yet.
        GoogleAccounts.pick(email)
        var signUp by mutableStateOf(false)
        lateinit var signIn: AuthViewModel
        screen {
            // The signed-out flow opens sign-up when the flag is raised, each screen with its own view model.
            if (signUp) SignUpScreen(onBack = {}, vm = viewModel(key = "signUp"))
            else SignInScreen(onSignUp = {}, vm = viewModel<AuthViewModel>(key = "signIn").also { signIn = it })
        }
        // Google from sign-in with an unknown account raises the terms flag and leaves nobody
        // signed in.
        google()
        until { AuthManager.newAccountNeedsTerms.value }
        assertNull(AuthManager.uid.value)
        signUp = true
        shows(R.string.signup_accept_terms)
        // Opening sign-up clears the flag, so its own terms box decides.
        assertFalse(AuthManager.newAccountNeedsTerms.value)
        compose.onNode(isToggleable()).performClick()
        // With the terms accepted, Google on sign-up creates the account and signs it in.
        google()
        until { AuthManager.email == email }
        val uid = AuthManager.uid.value

        AuthManager.signOut()
        signUp = false
        google()
        // Once the account exists, Google from sign-in signs it straight in under the same uid.
        until { AuthManager.uid.value == uid }
        assertFalse(AuthManager.newAccountNeedsTerms.value)

        AuthManager.signOut()
        GoogleAccounts.cancel()
        google()
        // A cancelled picker only ends the busy state: no error and no user.
        until { !signIn.state.value.busy }
        assertNull(signIn.state.value.errorRes)
        assertNull(AuthManager.uid.value)
        // Later tests that use Google get a picker that returns an account again, not the cancel
        // set above.
        GoogleAccounts.pick("player@example.com")
    }

    @Test
    fun `an account_banned reply signs out and shows the suspended dialog, which back dismisses`() {
        val me = TestBackend.member("banned")
        // Naming this member's e-mail in the banned setting makes the server refuse the session
        // load, and the property is cleared even if the load throws.
        System.setProperty(StandInServer.BANNED_SETTING, me.email!!)
        try {
            runBlocking { Session.load(AuthManager.uid.value) }
        } finally {
            System.clearProperty(StandInServer.BANNED_SETTING)
        }
        assertNull(AuthManager.uid.value)
        // The refusal signs the member out and raises the suspended flag that the sign-in screen
        // reads.
        assertTrue(Session.suspended.value)
        screen { SignInScreen(onSignUp = {}) }
        shows(R.string.login_account_suspended)
        shows(R.string.error_account_suspended)
        // The dialog has no buttons: back closes it.
        compose.runOnUiThread { ShadowDialog.getLatestDialog().onBackPressed() }
        compose.onNodeWithText(str(R.string.login_account_suspended)).assertDoesNotExist()
        // Closing the dialog lowers the flag, so it does not come back on the next composition.
        assertFalse(Session.suspended.value)
    }
}
