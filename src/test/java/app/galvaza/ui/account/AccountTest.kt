/*
 * Compose tests render AccountScreen by itself in a plain ComponentActivity against TestBackend.
 * They cover editing names, location and consoles through dialogs, opening favourites and
 * unblocking members, the public page switches and links, the about rows, and signing out and
 * deleting the account. open() sets the content and waits for the profile's username, so each test
 * first creates a member (by default "account"), whose loaded profile me() reads. until idles
 * compose before each check. inDialog only matches nodes under a dialog, so a row label and a
 * dialog button with the same text never clash. started() pops the next intent Robolectric
 * recorded, so each call uses up one.
 */
package app.galvaza.ui.account

import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiProfile
import app.galvaza.api.ProfilePatch
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.Links
import app.galvaza.ui.PlayShareTheme
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Collects the ids that the screen passes to onUser, so a test can check which member's page
     * was asked for.
     */
    private val users = mutableListOf<String>()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    private fun shows(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Rows may sit below the fold, so each is scrolled into view before the click.
     */
    private fun row(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /** A node of an open dialog, once its content has loaded. */
    private fun inDialog(text: String): SemanticsNodeInteraction {
        val matcher = hasText(text) and hasAnyAncestor(isDialog())
        until { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(matcher)
    }
    /**
     * Throws if no profile has loaded; the tests call it only after open() has waited for the
     * screen.
     */
    private fun me(): ApiProfile = Session.profile.value!!
    private fun started(): Intent = shadowOf(compose.activity).nextStartedActivity

    /**
     * The default member is created at each call, before the screen composes, so its profile is
     * the one the screen edits.
     */
    private fun open(profile: ApiProfile = TestBackend.member("account")) {
        compose.setContent {
            PlayShareTheme {
                AccountScreen(onBack = {}, onUser = { users += it }, onHowToUse = {}, onQrCode = {}, onWhatsNew = {}, onNewGamesAlerts = {}, onAppIcon = {})
            }
        }
        shows(profile.username!!)
    }

    @Test
    fun `names, location and consoles are edited, with the server's refusal shown`() {
        val taken = TestBackend.member("taken").username!!
        open()
        row(text(R.string.account_display_name))
        // The surrounding spaces are trimmed before saving: " Ann " is stored as "Ann", as the
        // assert below checks.
        compose.onNode(hasSetTextAction()).performTextReplacement(" Ann ")
        inDialog(text(R.string.common_save)).performClick()
        shows(text(R.string.account_saved))
        assertEquals("Ann", me().displayName)
        row(text(R.string.account_username))
        // Another member's username is refused by the server, and the screen shows the matching
        // error instead of saving.
        compose.onNode(hasSetTextAction()).performTextReplacement(taken)
        inDialog(text(R.string.common_save)).performClick()
        shows(text(R.string.error_username_taken))
        row(text(R.string.account_location))
        // The city field opens a picker, and choosing Berlin fills the location that Save sends.
        inDialog(text(R.string.setup_city)).performClick()
        compose.onNodeWithText("Berlin, Germany").performScrollTo().performClick()
        inDialog(text(R.string.common_save)).performClick()
        until { me().visibleLocation == "Berlin, Germany" }
        // The last console stays; another one is added.
        row(text(R.string.account_my_consoles))
        inDialog(Console.NINTENDOSWITCH.shortName).performClick()
        inDialog(Console.PS5.shortName).performClick()
        // The profile already holds both consoles before Save is pressed, so each toggle reaches
        // the profile as it is made.
        until { me().consoles.size == 2 }
        inDialog(text(R.string.common_save)).performClick()
        assertEquals(setOf(Console.NINTENDOSWITCH.id, Console.PS5.id), me().consoles.toSet())
    }

    @Test
    fun `a favourite opens its page and a blocked member is unblocked`() {
        val friend = TestBackend.member("friend")
        val pest = TestBackend.member("pest")
        val profile = TestBackend.member("account")
        // The favourite and the block are written to the "account" profile, created just before,
        // so both lists are filled when the screen opens.
        runBlocking { Session.update { it.setFavorite(friend.id, true) }; Session.update { it.setBlocked(pest.id, true) } }
        open(profile)
        row(text(R.string.account_favourited_users))
        inDialog(friend.username!!).performClick()
        // Tapping the favourite calls onUser once with the friend's id and nothing else.
        assertEquals(listOf(friend.id), users)
        row(text(R.string.account_blocked_users))
        inDialog(text(R.string.user_unblock)).performClick()
        // Unblocking must both clear the profile's list and remove pest's name from the dialog.
        until { me().blockedUserIds.isEmpty() && compose.onAllNodes(hasText(pest.username!!)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun `the public page row links, copies and switches, and the about rows open their pages`() {
        val profile = TestBackend.member("public")
        open(profile)
        // The first toggleable node is the public page switch; its second switch only exists while
        // the page is on.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        until { me().publicProfile }
        val url = me().publicPageUrl!!
        shows(text(R.string.account_public_page_footer, publicPageDisplayAddress(url)))
        // The shortened address opens the full URL in a VIEW intent.
        compose.onNodeWithText(publicPageDisplayAddress(url)).performScrollTo().performClick()
        assertEquals(Intent.ACTION_VIEW to url, started().let { it.action to it.dataString })
        compose.onNodeWithText(text(R.string.account_public_page_copy_link)).performScrollTo().performClick()
        shows(text(R.string.account_public_page_link_copied))
        assertEquals(url, compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // The copied label reverts by itself; advancing the test clock by 2.1 s must bring back
        // the Copy link label.
        compose.mainClock.advanceTimeBy(2_100)
        shows(text(R.string.account_public_page_copy_link))
        // The second switch (public wishlist) shows while the first (public page) is on.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        until { me().publicWishlist }
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        // Turning the public page off hides the wishlist switch, leaving one toggleable node.
        until { !me().publicProfile && compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 1 }
        row(text(R.string.account_notifications))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().action)
        row(text(R.string.legal_terms))
        assertEquals(Links.terms(), started().dataString)
        // performScrollTo fails when no node shows this text, so the line asserts that the version
        // is shown.
        compose.onNodeWithText("1.2.7").performScrollTo()
    }

    @Test
    fun `signing out unregisters and rotates the push token, and deleting the account removes the profile`() {
        open()
        // The token is read before sign-out, so the wait below can see it replaced.
        val token = runBlocking { FirebaseMessaging.getInstance().token.result }
        row(text(R.string.account_sign_out))
        inDialog(text(R.string.account_sign_out_confirm)).performClick()
        until { AuthManager.uid.value == null }
        until { FirebaseMessaging.getInstance().token.result != token }

        val email = TestBackend.signUp("deleted")
        // The new account gets a saved profile, so deletion has a profile to remove.
        runBlocking { Session.load(AuthManager.uid.value); Session.saveProfile(TestBackend.unique("deleted_"), ProfilePatch(consoles = listOf(Console.PS5.id))) }
        row(text(R.string.account_delete))
        inDialog(text(R.string.common_delete)).performClick()
        until { AuthManager.uid.value == null }
        // A null sign-in result for the deleted e-mail shows that the account no longer exists on
        // the server.
        assertNull(TestBackend.signIn(email))
    }
}
