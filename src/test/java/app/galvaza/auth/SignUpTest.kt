package app.galvaza.auth

import app.galvaza.TestBackend
import app.galvaza.api.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Test
    fun `a new account signs up, then creates and reads its profile on the server`() = runBlocking {
        TestBackend.start()
        assertTrue(AuthManager.isConfigured())

        val result = AuthManager.signUp(" first.signup@example.com ", TestBackend.PASSWORD)
        val uid = AuthManager.uid.value
        assertEquals(result.user?.uid, uid)
        assertTrue(result.additionalUserInfo?.isNewUser == true)

        // A signed-up account has no profile until it makes one.
        val api = ApiClient.shared
        assertNull(api.me())
        val created = api.createMe("first_player")
        assertEquals(uid, created.id)
        assertEquals("first.signup@example.com", created.email)
        assertEquals("first_player", created.username)
        assertEquals(created, api.me())
    }
}
