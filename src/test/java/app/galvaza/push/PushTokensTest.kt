package app.galvaza.push

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiClient
import app.galvaza.api.ExchangeIds
import app.galvaza.auth.AuthManager
import app.galvaza.auth.await
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTokensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /** The device-token calls the app sends, with the server's answer: the server stand-in keeps its devices to itself. */
    private val calls = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun watchDeviceCalls() {
        TestBackend.start()
        Session.api = ApiClient(
            http = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request()
                // The call goes through untouched; it is recorded only after its response arrives.
                chain.proceed(request).also {
                    if (request.url.encodedPath == "/me/devices") {
                        // Records e.g. PUT 200 {"token":"…"}: method, status and the body written
                        // into a fresh Buffer.
                        calls += "${request.method} ${it.code} " + Buffer().also { b -> request.body!!.writeTo(b) }.readUtf8()
                    }
                }
            }.build(),
            idToken = { AuthManager.idToken(it) },
        )
    }

    @After
    fun plainApi() {
        // Session.api is shared by every test in the JVM, so the recording client must not reach
        // the next one.
        Session.api = ApiClient.shared
    }

    /**
     * Asked for afresh on each read, so old keeps the token from before sign-out while token reads
     * the rotated one.
     */
    private val token get() = runBlocking { FirebaseMessaging.getInstance().token.await() }
    private fun registered(code: Int = 200) = "PUT $code {\"token\":\"$token\"}"
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); done() }

    @Test
    fun `the token is registered after sign-in and again on resume, removed and rotated on sign-out`() {
        AuthManager.signOut()
        // Signed out, this register must add no call: the list below holds only the two later
        // registrations.
        PushTokens.register()
        assertFalse(PushTokens.authorized())
        TestBackend.member("push")
        assertTrue(PushTokens.authorized())
        PushTokens.register()
        // Waits for the sign-in registration before reconcile, so the two PUTs are recorded in a
        // known order.
        until { registered() in calls }
        // reconcile, as on resume, registers the same token again.
        runBlocking { PushTokens.reconcile() }
        assertEquals(listOf(registered(), registered()), calls.toList())
        val old = token
        runBlocking { PushTokens.unregister() }
        // The DELETE carries the token being removed.
        assertEquals("DELETE 200 {\"token\":\"$old\"}", calls.last())
        Session.signOut()
        // Replaces the device token; until waits for FirebaseMessaging to hand out one that
        // differs from old.
        PushTokens.rotateAfterSignOut()
        until { token != old }
        assertFalse(PushTokens.authorized())
    }

    @Test
    fun `the permission prompt shows only to a member with exchanges, and a grant registers the token`() {
        TestBackend.member("prompt")
        val member = Session.profile.value!!
        // A Compose state, so replacing the profile below recomposes the prompt.
        var profile by mutableStateOf(member)
        compose.setContent { PlayShareTheme { NotificationPermissionPrompt(profile) } }
        val title = compose.activity.getString(R.string.push_prompt_title)
        // A member with no pending exchanges sees no prompt.
        compose.onNodeWithText(title).assertDoesNotExist()
        profile = member.copy(exchangeIds = ExchangeIds(pending = listOf("e1")))
        compose.onNodeWithText(title).assertExists()
        // Continue closes the prompt, records that it was asked, and asks the system for the
        // permission.
        compose.onNodeWithText(compose.activity.getString(R.string.common_continue)).performClick()
        compose.onNodeWithText(title).assertDoesNotExist()
        assertTrue(NotificationPrompt.alreadyAsked(compose.activity))

        // The system dialog: the person allows notifications.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Delivering the grant by hand plays the system dialog's answer, which must lead to a
        // registration that until waits for.
        @Suppress("DEPRECATION")
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        until { registered() in calls }
    }
}
