package app.galvaza.data

import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiClient
import app.galvaza.api.ApiError
import app.galvaza.api.ProfilePatch
import app.galvaza.auth.AuthError
import app.galvaza.ui.Reconnect
import app.galvaza.ui.reconnectAction
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the start and the main flow rest on. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    @Test
    fun `a reconnect reloads a failed or unfinished load, refreshes a ready session, and leaves the rest`() {
        // Failed and Loading both lead to a full LOAD; only Ready gets the lighter REFRESH.
        assertEquals(Reconnect.LOAD, reconnectAction(AppState.Failed(R.string.error_network)))
        assertEquals(Reconnect.LOAD, reconnectAction(AppState.Loading))
        assertEquals(Reconnect.REFRESH, reconnectAction(AppState.Ready(TestBackend.member())))
        listOf(AppState.SignedOut, AppState.NeedsProfile(null), AppState.UpdateRequired)
            .forEach { assertEquals(Reconnect.NOTHING, reconnectAction(it)) }
    }

    @Test
    fun `refresh fetches only while ready and not within five seconds of the last response, unless forced`() {
        val me = TestBackend.member("fresh")
        val elsewhere = TestBackend.clientOf(me)
        // A clock the test advances by hand, so the five-second window is checked without
        // sleeping.
        var now = 1_000_000L
        Session.clock = { now }
        try {
            // apply makes me the loaded profile at now = 1,000,000. The rename below goes through
            // another client, so Session only learns of it by fetching.
            Session.apply(me)
            runBlocking { elsewhere.updateMe(ProfilePatch(displayName = "Renamed")) }
            // 1,000,000 + REFRESH_AFTER_MS - 1 is still inside the window, so the plain refresh
            // fetches nothing and displayName stays null.
            now += Session.REFRESH_AFTER_MS - 1
            runBlocking { Session.refresh() }
            assertEquals(null, Session.profile.value?.displayName)
            // force skips the window check and picks up the rename.
            runBlocking { Session.refresh(force = true) }
            assertEquals("Renamed", Session.profile.value?.displayName)
            runBlocking { elsewhere.updateMe(ProfilePatch(displayName = "Again")) }
            // This is exactly REFRESH_AFTER_MS after the forced fetch, which counts as outside the
            // window, so a plain refresh fetches again.
            now += Session.REFRESH_AFTER_MS
            runBlocking { Session.refresh() }
            assertEquals("Again", Session.profile.value?.displayName)
            // Signed out, nothing is fetched.
            runBlocking { Session.load(null) }
            runBlocking { Session.refresh(force = true) }
            assertEquals(AppState.SignedOut, Session.state.value)
            assertEquals(null, Session.profile.value)
        } finally {
            // Restores the real clock so later tests in this JVM do not run on the fake time.
            Session.clock = System::currentTimeMillis
        }
    }

    @Test
    fun `a sign-out while the profile loads is not undone by the late answer`() {
        val me = TestBackend.member("late")
        val answer = CompletableDeferred<Unit>()
        val api = Session.api
        // The token lambda suspends until answer completes, which holds the load started below
        // inside its request.
        Session.api = ApiClient(idToken = { answer.await(); "${FirebaseUser.TOKEN_PREFIX}${me.id}:${me.email}" })
        try {
            runBlocking {
                val loading = launch { Session.load(me.id) }
                // Lets the launched load run up to its suspended token call before the sign-out.
                yield()
                Session.load(null)
                // Only now is the held request released, so its profile answer lands after the
                // sign-out.
                answer.complete(Unit)
                loading.join()
            }
            assertEquals(AppState.SignedOut, Session.state.value)
            assertEquals(null, Session.profile.value)
        } finally {
            // Session.api is shared, so the blocking client must not reach later tests.
            Session.api = api
        }
    }

    @Test
    fun `connected while any network has internet`() {
        val networks = NetworkSet()
        assertFalse(networks.connected)
        networks.capabilities("wifi", hasInternet = true)
        networks.capabilities("cell", hasInternet = false)
        assertTrue(networks.connected)
        // With wifi gone, only cell is left, and it has no internet.
        networks.lost("wifi")
        assertFalse(networks.connected)
        // reset replaces every known network at once: cell with internet, vpn without.
        networks.reset(mapOf("cell" to true, "vpn" to false))
        assertTrue(networks.connected)
        // A capability change on a network already known can take connectivity away as well.
        networks.capabilities("cell", hasInternet = false)
        assertFalse(networks.connected)
    }

    @Test
    fun `errors map to their messages, and unknown ones to the generic one`() {
        assertEquals(R.string.error_username_taken, ApiError.Server("username_taken", 409).messageRes())
        // An unknown server code such as http_500 falls to error_generic, as does any exception
        // that is neither an ApiError nor an AuthError; an AuthError carries its own resource.
        assertEquals(R.string.error_generic, ApiError.Server("http_500", 500).messageRes())
        assertEquals(R.string.error_network, ApiError.Network.messageRes())
        assertEquals(R.string.error_not_signed_in, ApiError.NotSignedIn.messageRes())
        assertEquals(R.string.error_weak_password, AuthError(R.string.error_weak_password).messageRes())
        assertEquals(R.string.error_generic, IllegalStateException().messageRes())
    }
}
