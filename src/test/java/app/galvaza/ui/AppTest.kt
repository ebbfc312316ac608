/*
 * Robolectric tests drive AppActivity from a cold start and check which screen the root shows for
 * each session state, how the offline cover behaves, how links and notification routes open, that
 * every main-flow route is reachable by taps, and when what's new appears. The backend rule,
 * ordered before the compose rule, starts TestBackend, grants the notification permission, signs
 * out and loads an empty session. Each test then builds its own members and games before calling
 * launch(). The helpers poll the compose tree while idling the main looper. Tests that swap
 * Session.api, set system properties or cut the network put them back in a finally block, so later
 * tests get the shared client and a working network.
 */
package app.galvaza.ui

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.AppActivity
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiClient
import app.galvaza.api.GameStatus
import app.galvaza.api.ProfilePatch
import app.galvaza.api.ShareOffer
import app.galvaza.auth.AuthManager
import app.galvaza.data.Badges
import app.galvaza.data.Session
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/** The start and the root: PlayShareApplication, AppActivity and PlayShareApp, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /** Before the app first uses ApiClient: the server, and nobody signed in. */
    @get:Rule(order = 0) val backend = object : ExternalResource() {
        // Runs before the compose rule, so the activity built later never meets a running server
        // from an earlier test's state or a signed-in user.
        override fun before() {
            TestBackend.start()
            // No permission prompt over the screens these tests look at (the push tests cover it).
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // Signing out before loading with a null uid leaves Session in its signed-out state,
            // whatever the previous test left behind.
            AuthManager.signOut()
            runBlocking { Session.load(null) }
        }
    }

    /**
     * The empty rule launches no activity of its own; it only finds the compose content of the
     * AppActivity each test builds through Robolectric.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** A cold start: the process has not loaded the session yet. */
    private fun launch(intent: Intent = Intent()): ActivityController<AppActivity> {
        // Dropping whatever session the test's setup loaded makes the activity's own start decide
        // the first screen, as a new process would.
        runBlocking { Session.load(null) }
        // setClass points any given intent, including a VIEW link, at AppActivity; setup() takes
        // it through create, start and resume, so the composition exists before the first wait.
        return Robolectric.buildActivity(AppActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), AppActivity::class.java)).setup()
    }

    private fun text(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)
    /**
     * An exact text match that does not wait: true as soon as one node in the merged tree shows
     * the text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [text]; server replies reach the app through the main looper. */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        // Server replies and state updates are posted to the main looper, so without this idle
        // each poll would see the same frozen tree and time out.
        shadowOf(Looper.getMainLooper()).idle()
        // With present = false the wait ends once the text is gone, or at once if it never
        // appeared.
        shows(text) == present
    }

    /** The bar is up and its exchanges badge counts [count] (the badge's text is not in the semantics). */
    private fun badge(count: Int) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // The label check proves the bar is on screen; the count sums incoming exchanges and
        // unread chats, so one pending offer and no unread chat gives 1.
        shows(text(R.string.tab_exchanges)) && Badges.state.value.let { it.incomingExchanges + it.unreadChats } == count
    }

    private fun tap(text: String) {
        waitFor(text)
        // performScrollTo fails on a node outside any scrollable container; runCatching ignores
        // that failure so the click still happens.
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** The phone loses its network, as the system tells the app's callbacks. */
    private fun offline() {
        // The app learns of the loss both through the capabilities it can query and through its
        // registered callbacks, so both are changed here.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        // Null capabilities mean the active network no longer reports any transport or internet
        // access.
        shadowOf(cm).setNetworkCapabilities(network, null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
    }

    @Test
    fun `the root shows the screen of each session state`() {
        launch()
        // A fresh install, signed out: onboarding once, then sign-in.
        waitFor(text(R.string.onboarding_welcome_to))
        // The onboarding has four Continue steps before Let's go; a different count would make the
        // next tap time out.
        repeat(4) { tap(text(R.string.onboarding_continue)) }
        tap(text(R.string.onboarding_lets_go))
        waitFor(text(R.string.login_sign_in))
        // Signed in without a profile: setup; with a complete one: the main flow.
        TestBackend.signUp("root")
        waitFor(text(R.string.setup_title))
        // A location and one console make the profile complete, which switches the root to the
        // tabbed main flow.
        runBlocking { Session.saveProfile(TestBackend.unique("root"), ProfilePatch(location = ProfilePatch.Location("FR", "Paris", "Paris", "EUR"), consoles = listOf("130"))) }
        waitFor(text(R.string.tab_nearby))

        // A failed load offers Try again, which loads again.
        Session.api = ApiClient(baseUrl = "http://127.0.0.1:1".toHttpUrl(), idToken = { AuthManager.idToken(it) })
        runBlocking { Session.load(AuthManager.uid.value) }
        waitFor(text(R.string.error_network))
        // The shared client goes back in before Try again, so the retry succeeds and the main flow
        // returns.
        Session.api = ApiClient.shared
        tap(text(R.string.common_try_again))
        waitFor(text(R.string.tab_nearby))

        // A server that refuses an app version puts up the wall, which nothing replaces.
        System.setProperty(StandInServer.MIN_APP_VERSION_SETTING, "1.0")
        Session.api = ApiClient(appVersion = "0.9", idToken = { AuthManager.idToken(it) }, updateRequired = Session::updateRequired)
        try {
            // The forced refresh makes the request that triggers the refusal.
            runBlocking { Session.refresh(force = true) }
            waitFor(text(R.string.update_required_title))
            // Going offline under the update wall must not bring up the offline cover.
            offline()
            waitFor(text(R.string.offline_title), present = false)
        } finally {
            Session.api = ApiClient.shared
            System.clearProperty(StandInServer.MIN_APP_VERSION_SETTING)
            TestBackend.online()
        }
    }

    @Test
    fun `offline covers the app until the network is back, which refreshes the session and its badge`() {
        // Bob acts through his own client; ann is created after him and is the member whose badge
        // the app shows, so his offer lands in her inbox.
        val bob = TestBackend.clientOf(TestBackend.member("bob", city = "Nice"))
        val mario = TestBackend.game("Mario Kart", GameStatus.SHARED)
        val ann = TestBackend.member("ann", city = "Nice")
        val zelda = TestBackend.game("Zelda", GameStatus.SHARED)
        launch()
        waitFor(text(R.string.tab_library))

        offline()
        waitFor(text(R.string.offline_title))
        // Retry rechecks, and the phone is still offline.
        tap(text(R.string.offline_retry))
        waitFor(text(R.string.offline_title))
        // An offer arrives meanwhile; back online, the badge counts it.
        runBlocking { bob.proposeSwap(ann.id, zelda.id, listOf(mario.id)) }
        TestBackend.online()
        waitFor(text(R.string.offline_title), present = false)
        badge(1)
    }

    @Test
    fun `a link opens its route once, the bar shows only on the three tabs, and a new intent replaces the route`() {
        val bob = TestBackend.member("bob", city = "Nantes")
        val mario = TestBackend.game("Mario Kart", GameStatus.SHARED)
        val asBob = TestBackend.clientOf(bob)
        val ann = TestBackend.member("ann", city = "Nantes")
        val zelda = TestBackend.game("Zelda", GameStatus.SHARED)
        runBlocking { asBob.proposeSwap(ann.id, zelda.id, listOf(mario.id)) }

        // Bob's profile link shows his page, without the bar.
        val app = launch(Intent(Intent.ACTION_VIEW, Uri.parse(bob.profileLinkUrl)))
        waitFor(bob.username!!)
        assertEquals(false, shows(text(R.string.tab_library)))
        // Back is the library, with the bar and the incoming offer on the exchanges badge.
        compose.onNodeWithContentDescription(text(R.string.common_back)).performClick()
        badge(1)
        // A notification tap on a warm app opens its route.
        app.newIntent(Intent().putExtra("route", "exchanges"))
        waitFor(text(R.string.exchanges_tab_inbox))
    }

    @Test
    fun `every route of the main flow is reached by taps`() {
        val bob = TestBackend.member("bob", city = "Rennes")
        val mario = TestBackend.game("Mario Kart", GameStatus.SHARED)
        val zelda = TestBackend.game("Zelda", GameStatus.SHARED)
        // The sell-only offer at 30 is written while bob's session is loaded, so tapping Zelda on
        // his page later opens the buy screen rather than a proposal.
        runBlocking { Session.update { it.setShareOffer(zelda.id, ShareOffer("sellOnly", 30)) } }
        val crossing = TestBackend.game("Animal Crossing", GameStatus.SHARED)
        val asBob = TestBackend.clientOf(bob)
        TestBackend.member("ann", city = "Rennes")
        val smash = TestBackend.game("Smash", GameStatus.SHARED)
        // An accepted exchange, for its chat.
        runBlocking { asBob.acceptExchange(Session.api.proposeSwap(bob.id, mario.id, listOf(smash.id)).id) }
        val app = launch()
        fun back() {
            // System back goes through the activity's dispatcher, then the looper is idled so the
            // previous screen is composed before the next tap.
            app.get().onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Icon buttons have no text, so byDescription finds them by content description; either
        // way the route counts as reached once [shows] appears.
        fun route(tapped: String, shows: String, byDescription: Boolean = false) {
            if (byDescription) {
                compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(tapped).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithContentDescription(tapped).performClick()
            } else tap(tapped)
            waitFor(shows)
        }

        // The steps depend on each other: each route starts from where the previous back() left
        // off, so moving one changes what is on screen for the next.
        route(text(R.string.library_add_game), text(R.string.add_game_search_placeholder), byDescription = true); back()
        route(text(R.string.account_title), text(R.string.account_how_to_use), byDescription = true)
        route(text(R.string.account_how_to_use), text(R.string.howto_intro)); back()
        route(text(R.string.profile_code_title), text(R.string.profile_code_share)); back()
        route(text(R.string.whatsnew_title), text(R.string.whatsnew_more_fixes)); back()
        route(text(R.string.new_games_alerts_title), text(R.string.new_games_alerts_off_text)); back()
        route(text(R.string.app_icon_title), text(R.string.app_icon_standard)); back()
        // The second back leaves the account screen for the tabs.
        back()
        route(text(R.string.tab_exchanges), text(R.string.exchanges_tab_accepted))
        route(text(R.string.exchanges_tab_accepted), text(R.string.exchanges_open_chat))
        route(text(R.string.exchanges_open_chat), text(R.string.chat_type_message)); back()
        route(text(R.string.chats_title), bob.username!!, byDescription = true); back()
        route(text(R.string.tab_nearby), crossing.name)
        route(text(R.string.new_games_title), text(R.string.new_games_filter_all), byDescription = true); back()
        route(text(R.string.profile_code_title), text(R.string.profile_code_share), byDescription = true); back()
        // Animal Crossing belongs to bob, so its owners list leads to his page, where Zelda opens
        // the buy screen and Animal Crossing opens a proposal.
        route(crossing.name, text(R.string.owners_title))
        route(bob.username!!, zelda.name)
        route(zelda.name, text(R.string.buy_title)); back()
        route(crossing.name, text(R.string.propose_title))
    }

    @Test
    fun `what's new waits out a visit opened from a link, then shows on the next resume until dismissed`() {
        val bob = TestBackend.member("bob", city = "Brest")
        TestBackend.member("ann", city = "Brest")
        // An update from an older version: no release has been seen yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("whatsNew", 0).edit().clear().commit()
        val app = launch(Intent(Intent.ACTION_VIEW, Uri.parse(bob.profileLinkUrl)))
        waitFor(bob.username!!)
        // A visit opened from a link does not show the prompt.
        assertEquals(false, shows(text(R.string.whatsnew_continue)))
        // Leaving the app and coming back resumes the activity, which brings up the prompt.
        app.pause().stop().start().resume()
        tap(text(R.string.whatsnew_continue))
        waitFor(text(R.string.whatsnew_continue), present = false)
        // Once dismissed, a later resume leaves bob's page uncovered.
        app.pause().stop().start().resume()
        waitFor(bob.username!!)
        assertEquals(false, shows(text(R.string.whatsnew_continue)))
    }
}
