/*
 * These Robolectric Compose tests drive the library screen, the whole app shell and the add-game
 * screen against TestBackend. Each test first seeds members and games, then sets its content and
 * works through the UI. It checks what the screen shows and also what the server-side profile
 * holds, read through Session.api. Every wait polls the semantics tree for a visible text, so
 * steps that follow a server round trip wait on the result instead of on timing. Some tests swap
 * Session.api or delete the account partway through, so the order of steps inside each test
 * matters.
 */
package app.galvaza.ui.library

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.galvaza.TestBackend
import app.galvaza.api.ApiClient
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.data.ConsoleSuggestions
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.PlayShareApp
import app.galvaza.ui.PlayShareTheme
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    /**
     * Starts a blank ComponentActivity; each test calls setContent once with the one screen it
     * exercises.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Counts every match in the merged tree, so it is true for one or many nodes, where
     * onNodeWithText would fail on more than one.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws after ten seconds if the text never appears, which fails the test at that
     * step.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shows(text) }
    /**
     * Reads the signed-in member's profile fresh from the server on each call, blocking the test
     * thread; the !! fails the test if me() returns null.
     */
    private fun profile() = runBlocking { Session.api.me()!! }

    @Test
    fun `the library lists each tab with counts and prices, the share-ask banner, refresh, add and account`() {
        val me = TestBackend.member("lib")
        val email = me.email!!
        // Two members ask this one to put games up for share (only asked while sharing nothing).
        val askers = List(2) { TestBackend.member("asker").also { runBlocking { Session.api.askForGamesForShare(me.id) } } }
        // Switches back to the library's owner before seeding games, so the three games land in
        // this member's lists.
        TestBackend.signIn(email)
        TestBackend.game("Elden Ring", GameStatus.WISHLISTED, Console.PS4.id)
        val shared = TestBackend.game("God of War", GameStatus.SHARED)
        TestBackend.game("Super Mario Odyssey", GameStatus.OWNED)
        // A SHARE_OR_SELL offer priced 25 is what the For share tab later renders as "€25 or
        // exchange".
        runBlocking { Session.update { it.setShareOffer(shared.id, ShareOffer(ShareOffer.SHARE_OR_SELL, 25)) } }
        var added = 0
        var account = 0
        // The counters record how often each callback fires, so the clicks below can be checked
        // without navigation.
        compose.setContent { PlayShareTheme { LibraryScreen(onAddGame = { added++ }, onAccount = { account++ }) } }

        waitFor("Elden Ring")
        // The banner names the first asker and counts the rest: two askers read "<first> and 1
        // more".
        waitFor("${askers[0].username} and 1 more ask you to put up games for share")
        listOf("Wishlist", "For share", "Library").forEach { compose.onNodeWithText(it).assertExists() }
        // Each of the three tabs holds one game, so exactly three nodes read "1"; any other lone
        // "1" on screen would break this count.
        assertEquals(3, compose.onAllNodesWithText("1").fetchSemanticsNodes().size)
        compose.onNodeWithText("For share").performClick()
        waitFor("God of War")
        compose.onNodeWithText("€25 or exchange").assertExists()
        compose.onNodeWithText("Library").performClick()
        waitFor("Super Mario Odyssey")

        // The banner's action marks the asks seen, then opens Add game.
        compose.onNodeWithText("Add game").performClick()
        // Waiting for the banner to vanish first makes sure the asks were marked seen before the
        // server is queried below.
        waitGone("${askers[0].username} and 1 more ask you to put up games for share")
        assertEquals(1, added)
        assertEquals(emptyList<String>(), runBlocking { Session.api.shareAsks() })

        // The icon button is found by content description, apart from the banner's text button of
        // the same name, so added reaches 2.
        compose.onNodeWithContentDescription("Add game").performClick()
        assertEquals(2, added)
        compose.onNodeWithText(me.username!!).performClick()
        assertEquals(1, account)

        // A change made elsewhere shows after a pull to refresh.
        runBlocking {
            // The game is created and owned through the API directly, so the open screen only
            // learns of it on a refresh.
            val halo = Session.api.createGame(Session.api.searchIgdb("Halo 3").first().toGameCreate(Console.XBOX360.id))
            Session.api.setGameStatus(halo.id, GameStatus.OWNED)
        }
        // Swipes 300 pixels down from the top of a row in the list, which triggers the list's pull
        // to refresh.
        compose.onNodeWithText("Super Mario Odyssey").performTouchInput { swipeDown(top, top + 300f) }
        waitFor("Halo 3")
    }

    @Test
    fun `a pull on an empty tab shows a share ask made meanwhile, and the games whose load had failed`() {
        val asker = TestBackend.member("asker")
        // Created last, so this member is the one signed in, and Halo 3 goes into this member's
        // library.
        val me = TestBackend.member("empty")
        TestBackend.game("Halo 3", GameStatus.OWNED, Console.XBOX360.id)
        // The signed-in client is kept here so the finally block can put it back even if a wait
        // fails.
        val api = Session.api
        try {
            // The games' first load fails.
            Session.api = ApiClient(idToken = { null })
            compose.setContent { PlayShareTheme { LibraryScreen(onAddGame = {}, onAccount = {}) } }
            compose.onNodeWithText("For share").performClick()
            // The empty-tab text stands in for the games the failed load never fetched.
            waitFor("Nothing for share yet")
        } finally {
            Session.api = api
        }
        // clientOf sends the ask as the asker while Session stays on this member, so the open
        // screen is unaffected until it reloads.
        runBlocking { TestBackend.clientOf(asker).askForGamesForShare(me.id) }
        compose.onNodeWithText("Nothing for share yet").performTouchInput { swipeDown(top, top + 300f) }
        // With one asker the banner uses the singular "asks" instead of "and 1 more".
        waitFor("${asker.username} asks you to put up games for share")
        compose.onNodeWithText("Library").performClick()
        // The same pull that brought the ask also reloaded the games that failed before.
        waitFor("Halo 3")
    }

    @Test
    fun `the status sheet moves a game, the app offers its console, and removes it`() {
        // The profile lists only the Switch, so owning a PS4 or Xbox 360 game makes the app
        // suggest that console.
        TestBackend.member("sheet", consoles = listOf(Console.NINTENDOSWITCH.id))
        val game = TestBackend.game("Red Dead Redemption 2", GameStatus.WISHLISTED, Console.PS4.id)
        TestBackend.game("Halo 3", GameStatus.WISHLISTED, Console.XBOX360.id)
        // ConsoleSuggestions holds state shared across tests, so any pending suggestion is cleared
        // before the app starts.
        ConsoleSuggestions.dismiss()
        compose.setContent { PlayShareTheme { PlayShareApp(openRoute = null, onRouteOpened = {}) } }

        // Owning a PS4 game on a Switch-only profile offers the PS4, and adding it takes.
        waitFor("Red Dead Redemption 2")
        compose.onNodeWithText("Red Dead Redemption 2").performClick()
        // The sheet's title joins the game's name and console with a middle dot.
        waitFor("Red Dead Redemption 2 · PS4")
        compose.onNodeWithText("In library").performClick()
        waitFor("Add PS4 to your consoles?")
        // The status is already OWNED while the console question is still open, so the move does
        // not wait on the dialog.
        assertEquals(GameStatus.OWNED, profile().statusOf(game.id))
        compose.onNodeWithText("Add").performClick()
        waitGone("Add PS4 to your consoles?")
        // Polls the server until the added console shows in the profile.
        compose.waitUntil(10_000) { Console.PS4.id in profile().consoles }

        // The bottom bar has a Library tab too; the library's own counts the game.
        compose.onNode(hasText("Library") and hasText("1")).performClick()
        waitFor("Red Dead Redemption 2")
        compose.onNodeWithText("Red Dead Redemption 2").performClick()
        compose.onNodeWithText("Remove").performClick()
        waitFor("Game removed")
        // After removal the game has no status at all, not just a different one.
        assertNull(profile().statusOf(game.id))

        // An add the server refuses (the account is gone) is told in a dialog, once.
        compose.onNodeWithText("Wishlist").performClick()
        compose.onNodeWithText("Halo 3").performClick()
        compose.onNodeWithText("In library").performClick()
        waitFor("Add Xbox 360 to your consoles?")
        // The account is deleted between showing the dialog and tapping Add, so the add request is
        // refused.
        runBlocking { Session.api.deleteAccount() }
        compose.onNodeWithText("Add").performClick()
        waitFor("OK")
        compose.onNodeWithText("OK").performClick()
        waitGone("OK")
        // Dismissing the error also clears the pending suggestion, so the dialog does not come
        // back.
        assertNull(ConsoleSuggestions.suggested.value)
    }

    @Test
    fun `a for-share game gets its terms and price`() {
        TestBackend.member("terms")
        // A SHARED game with no offer yet, so it shows in the For share tab without a price.
        val game = TestBackend.game("Horizon Zero Dawn", GameStatus.SHARED)
        compose.setContent { PlayShareTheme { LibraryScreen(onAddGame = {}, onAccount = {}) } }
        compose.onNodeWithText("For share").performClick()
        waitFor("Horizon Zero Dawn")

        // Share or sell asks for the price first; the currency is the profile's.
        compose.onNodeWithText("Horizon Zero Dawn").performClick()
        compose.onNodeWithText("Exchange or sell").performClick()
        waitFor("Set a price (exchanges still welcome)")
        compose.onNodeWithText("Price").performTextInput("40")
        compose.onNodeWithText("Save").performClick()
        waitFor("€40 or exchange")
        // The typed text is stored as the integer price 40 alongside the chosen type.
        assertEquals(ShareOffer(ShareOffer.SHARE_OR_SELL, 40), profile().shareOffers[game.id])

        // Sell only keeps the price without asking again; exchange only drops it.
        compose.onNodeWithText("Horizon Zero Dawn").performClick()
        compose.onNodeWithText("Sell only").performClick()
        // The text match is exact, so "€40" here is the sell-only label and not "€40 or exchange".
        waitFor("€40")
        assertEquals(ShareOffer(ShareOffer.SELL_ONLY, 40), profile().shareOffers[game.id])
        compose.onNodeWithText("Horizon Zero Dawn").performClick()
        compose.onNodeWithText("Exchange only").performClick()
        waitGone("€40")
        // Exchange only stores no price at all, not the old 40.
        assertEquals(ShareOffer(ShareOffer.SHARE_ONLY, null), profile().shareOffers[game.id])
    }

    @Test
    fun `a game is found in the catalogue or IGDB, its console picked, and added with a status`() {
        TestBackend.member("adder")
        var back = 0
        compose.setContent { PlayShareTheme { AddGameScreen(onBack = { back++ }) } }
        // The screen's only node with a set-text action is the search field.
        val field = compose.onNode(hasSetTextAction())
        compose.onNodeWithText("Search games").assertExists()

        // One character does not search, though "z" would match.
        field.performTextInput("z")
        // Running the main looper for one virtual second, sleeping half a real second and idling
        // lets any delayed search finish, so the check below shows that none ran.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(500)
        compose.waitForIdle()
        assertTrue(!shows("The Legend of Zelda: Ocarina of Time") && !shows("No games found"))
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, back)
        // Replacement clears the field first, so the query is exactly "zzqx" and not appended to
        // "z".
        field.performTextReplacement("zzqx")
        waitFor("No games found")

        // A result on several consoles asks which one; the new game then gets its status.
        field.performTextReplacement("witcher")
        waitFor("More games from IGDB")
        // Other runs may have put the game in the catalogue; the IGDB row lists all its consoles.
        compose.onNodeWithText("PS4, Xbox One, Switch, PS5, Series X").performClick()
        waitFor("Which console?")
        compose.onNodeWithText("PlayStation 5").performClick()
        waitFor("The Witcher 3: Wild Hunt · PS5")
        compose.onNodeWithText("Wishlisted").performClick()
        waitFor("Game updated")
        // gamesWith gives the ids with that status, games fetches them, and single fails unless
        // exactly one game is wishlisted.
        val witcher = profile().gamesWith(GameStatus.WISHLISTED).let { runBlocking { Session.api.games(it) } }.single()
        // The console and the IGDB id are compared as one pair, so a mismatch in either shows in a
        // single assertion.
        assertEquals(Console.PS5.id to 9006, witcher.platformId to witcher.igdbId)

        // A result on one console is added straight away.
        field.performTextReplacement("astro bot")
        waitFor("Astro Bot")
        compose.onNodeWithText("Astro Bot").performClick()
        waitFor("Astro Bot · PS5")
        compose.onNodeWithText("In library").performClick()
        waitFor("Game updated")
        // Astro Bot is the only game owned, so the straight add took effect once.
        assertEquals(1, profile().gamesWith(GameStatus.OWNED).size)

        // Now in the catalogue on its only console, it leaves the IGDB section; its sheet knows its status.
        field.performTextReplacement("astro")
        waitFor("PS5 · 2024")
        // Waits until no indeterminate progress bar remains, so the absent IGDB section below
        // means the search finished and not that it is still loading.
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        assertTrue(!shows("More games from IGDB"))
        compose.onNodeWithText("Astro Bot").performClick()
        // The sheet offers Remove because it knows the game already has a status.
        waitFor("Remove")
    }
}
