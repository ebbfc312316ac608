/*
 * These Robolectric Compose tests run the nearby screens (games, people, new games, owners, a
 * member's page and proposing) the way a user would, against TestBackend. Each test gives its
 * members a unique city so only its own members are nearby. TestBackend.member creates a member
 * and signs them in, and game() adds to whoever is signed in. That makes the order of member,
 * game, offer and signIn calls decide who owns what and who views the screen. Mutable Compose
 * state lets a test point an open screen at another member or game without calling setContent
 * again.
 */
package app.galvaza.ui.nearby

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.galvaza.TestBackend
import app.galvaza.TestBackend.game
import app.galvaza.TestBackend.member
import app.galvaza.api.GameStatus.SHARED
import app.galvaza.api.GameStatus.WISHLISTED
import app.galvaza.api.ShareOffer
import app.galvaza.data.MemoryFilterStore
import app.galvaza.data.MemoryInstantStore
import app.galvaza.data.NearbyFilters
import app.galvaza.data.NewGamesBell
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.PlayShareTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The nearby area's jobs, each run as a user runs it against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NearbyScreensTest {
    /**
     * Starts a blank ComponentActivity; each test sets one screen as its content.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Counts exact-text matches in the merged tree; zero and several are both valid results.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    /**
     * Fails the test if the text has not shown within fifteen seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) { count(text) > 0 }

    /** Waits for a change outside the UI, letting the main thread run the view models' work meanwhile. */
    private fun until(check: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); check() }

    /**
     * Sets the offer on the signed-in member's own game, so it must run while that game's owner is
     * signed in.
     */
    private fun offer(gameId: String, type: String, price: Int) = runBlocking { Session.update { it.setShareOffer(gameId, ShareOffer(type, price)) } }

    /**
     * onNodeWithText fails if no node or more than one node has this exact text, so each click
     * also asserts that the label is unique.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Pulls down the vertical list that shows [text]. */
    private fun pull(text: String) = compose.onNode(
        SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasAnyDescendant(hasText(text)),
    ).performTouchInput { swipeDown() }

    @Test
    fun `nearby games - saved filters, search and reset, the kept wishlist tile, refresh, owners, bell and code`() {
        // unique makes the city name differ per run, so members left by other tests or runs are
        // not nearby.
        val city = TestBackend.unique("Gamesby")
        member("lender", city)
        val odyssey = game("Super Mario Odyssey", SHARED)
        offer(game("Animal Crossing", SHARED).id, ShareOffer.SELL_ONLY, 20)
        // The seeker is signed in last, so the screen shows the lender's games from the seeker's
        // side.
        member("seeker", city)
        // Memory stores start empty for each test, so saved filters and the bell's last-seen time
        // carry nothing over.
        NearbyFilters.store = MemoryFilterStore()
        NewGamesBell.store = MemoryInstantStore()
        var owners: String? = null
        var code = false
        var newGames = false
        // The four callbacks are matched by position: owners of a game, a member's page, the QR
        // code and new games.
        compose.setContent { PlayShareTheme { NearbyScreen({ owners = it }, {}, { code = true }, { newGames = true }) } }

        waitFor("Super Mario Odyssey")
        compose.onNodeWithText("Animal Crossing: New Horizons").assertDoesNotExist()
        click("Show sell-only games")
        waitFor("Animal Crossing: New Horizons")
        // The toggle is saved to the filter store as soon as it changes.
        assertTrue(NearbyFilters.load().showSellOnly)
        compose.onNodeWithText("Search games").performTextInput("zelda")
        waitFor("No games match your search.")
        click("Reset filters")
        waitFor("Super Mario Odyssey")
        compose.onNodeWithText("Animal Crossing: New Horizons").assertDoesNotExist()
        // Reset clears both the search and the sell-only toggle, and saves the cleared state too.
        assertFalse(NearbyFilters.load().showSellOnly)

        click("Super Mario Odyssey")
        // Tapping a game tile hands its id to the owners callback.
        assertEquals(odyssey.id, owners)
        // Wishlisting keeps the tile; a fresh load then hides it like any wishlisted game.
        compose.onNodeWithContentDescription("Wishlisted").performClick()
        until { Session.profile.value!!.gamesWith(WISHLISTED).contains(odyssey.id) }
        pull("Super Mario Odyssey")
        // After the pull the now wishlisted game drops, and with sell-only hidden nothing is left,
        // hence the empty message.
        waitFor("No games match your search.")

        // The bell lights because games arrived and the fresh store holds no last-seen time.
        until { NewGamesBell.hasNew.value }
        compose.onNodeWithContentDescription("New games").performClick()
        compose.onNodeWithContentDescription("QR code").performClick()
        assertTrue(newGames && code)
    }

    @Test
    fun `nearby people - nobody yet with invite and pictures, then matches and local people after a refresh`() {
        val city = TestBackend.unique("Peopleby")
        // The newcomer shares Smash, which the fan created next will wishlist.
        val me = member("newbie", city)
        game("Super Smash Bros. Ultimate", SHARED)
        var opened: String? = null
        compose.setContent { PlayShareTheme { NearbyScreen({}, { opened = it }, {}, {}) } }
        click("People")
        waitFor("No one in $city yet")
        compose.onNodeWithText("Share my games as pictures").assertExists()
        // Only checks that the invite button can be tapped without failing.
        click("Invite a friend")

        val fan = member("fan", city)
        // Added while the fan is signed in, so the fan wants the newcomer's shared game, which is
        // what "Wants your games" below reflects.
        game("Super Smash Bros. Ultimate", WISHLISTED)
        val local = member("local", city)
        // The local member was signed in last, so the session goes back to the newcomer before
        // refreshing.
        TestBackend.signIn(me.email!!)
        // The pull lands on the empty-state list, proving a refresh also works while nobody is
        // listed.
        pull("No one in $city yet")
        waitFor(local.name)
        compose.onNodeWithText("Exchange matches").assertExists()
        compose.onNodeWithText(fan.name).assertExists()
        compose.onNodeWithText("Wants your games").assertExists()
        compose.onNodeWithText("People nearby").assertExists()
        click(local.name)
        assertEquals(local.id, opened)
    }

    @Test
    fun `new games - day groups, other consoles on demand, the wishlist tab, a tap opens the single owner`() {
        val city = TestBackend.unique("Newby")
        val lender = member("sharer", city)
        game("Super Mario Odyssey", SHARED)
        game("God of War", SHARED)
        // The newcomer signs in last and wishlists Odyssey, so it shows in the wishlist tab while
        // God of War does not.
        member("newcomer", city)
        game("Super Mario Odyssey", WISHLISTED)
        // The app's own store, which keeps the last seen arrival in whole milliseconds.
        NewGamesBell.init(compose.activity)
        var user: String? = null
        compose.setContent { PlayShareTheme { NewGamesScreen({}, { user = it }, {}) } }

        waitFor("Super Mario Odyssey")
        compose.onNodeWithText("Today").assertExists()
        // God of War is shown only under "Other consoles", so it waits for the "more for other
        // consoles" link.
        compose.onNodeWithText("God of War").assertDoesNotExist()
        // Substring match, because the link's text also carries a count.
        compose.onNode(hasText("more for other consoles", substring = true)).performClick()
        waitFor("God of War")
        compose.onNodeWithText("Other consoles").assertExists()
        click("Wishlist")
        // The wishlist tab drops God of War, while Odyssey, being wishlisted, stays.
        compose.waitUntil(15_000) { count("God of War") == 0 }
        click("Super Mario Odyssey")
        // Odyssey has one owner, so the tap opens that owner's page directly.
        assertEquals(lender.id, user)
        // Viewing the list stored a last-seen time in the app's store.
        assertNotNull(NewGamesBell.store.lastSeen)
        // Back on Nearby the bell stays dark until another game arrives.
        runBlocking { NewGamesBell.check() }
        // Nothing arrived after the stored time, so the check leaves the bell dark.
        assertFalse(NewGamesBell.hasNew.value)
    }

    @Test
    fun `owners - the nearby people sharing a game open their page, and a game nobody shares says so`() {
        val city = TestBackend.unique("Ownersby")
        member("keeper", city)
        val kart = game("Mario Kart 8 Deluxe", SHARED)
        val holder = member("holder", city)
        game("Mario Kart 8 Deluxe", SHARED)
        // The asker, signed in last, views the owners; Halo 3 is only wishlisted, so nobody shares
        // it.
        member("asker", city)
        val halo = game("Halo 3", WISHLISTED)
        // Mutable state, so assigning gameId below recomposes OwnersScreen for the other game.
        var gameId by mutableStateOf(kart.id)
        var opened: String? = null
        compose.setContent { PlayShareTheme { OwnersScreen(gameId, {}, { opened = it }) } }

        waitFor("Who has it")
        // Substring match, because the keeper's row has more text than the name alone.
        compose.onNodeWithText("keeper", substring = true).assertExists()
        click(holder.name)
        assertEquals(holder.id, opened)
        gameId = halo.id
        waitFor("No one nearby has this game for share.")
    }

    @Test
    fun `user page - favourite prompt after a scan, and each game's way to get it`() {
        val city = TestBackend.unique("Userby")
        val lender = member("lender", city)
        val odyssey = game("Super Mario Odyssey", SHARED)
        val kart = game("Mario Kart 8 Deluxe", SHARED)
        val crossing = game("Animal Crossing", SHARED)
        // Both offers are set while the lender is signed in, since offer() writes to the signed-in
        // member.
        offer(kart.id, ShareOffer.SELL_ONLY, 20)
        offer(crossing.id, ShareOffer.SHARE_OR_SELL, 30)
        member("visitor", city)
        // The visitor shares a game, so they have something to offer and purchases record none as
        // false.
        game("Super Smash Bros. Ultimate", SHARED)
        val taken = mutableListOf<String>()
        compose.setContent {
            PlayShareTheme {
                // Each callback appends a line, so the order and the arguments of every choice can
                // be checked at the end.
                UserScreen(lender.id, {}, { u, g -> taken += "propose $u $g" }, { u, g, none -> taken += "buy $u $g $none" }, askFavouriteOnLoad = true)
            }
        }

        waitFor("Add to favourites?")
        click("Add to favourites")
        until { Session.profile.value!!.favoriteUserIds.contains(lender.id) }
        // Odyssey has no offer and leads straight to a proposal; Kart is sell-only and leads
        // straight to buying.
        click("Super Mario Odyssey")
        click("Mario Kart 8 Deluxe")
        // A share-or-sell game asks which way first, and the test picks Buy.
        click("Animal Crossing: New Horizons")
        waitFor("Exchange or buy?")
        click("Buy")
        // Looked up in the unmerged tree because its text sits inside a merged node; the list
        // below shows the tap added no callback.
        compose.onNodeWithText("Propose a swap", useUnmergedTree = true).performClick()
        waitFor("Tap the game you want")
        assertEquals(
            listOf("propose ${lender.id} ${odyssey.id}", "buy ${lender.id} ${kart.id} false", "buy ${lender.id} ${crossing.id} false"),
            taken,
        )
    }

    @Test
    fun `user page - ask for games, block and unblock, report with and without the safety block, blocked by them`() {
        val city = TestBackend.unique("Blockby")
        val quiet = member("quiet", city)
        val blocker = member("blocker", city)
        val sharer = member("sharer", city)
        game("Mario Kart 8 Deluxe", SHARED)
        val me = member("watcher", city)
        TestBackend.signIn(blocker.email!!)
        // The blocker blocks the watcher while signed in as the blocker, before the watcher signs
        // back in to view.
        runBlocking { Session.update { it.setBlocked(me.id, true) } }
        TestBackend.signIn(me.email!!)
        // Mutable state, so each later assignment points the open page at another member.
        var target by mutableStateOf(quiet.id)
        compose.setContent { PlayShareTheme { UserScreen(target, {}, { _, _ -> }, { _, _, _ -> }, false) } }

        waitFor("Not sharing any games right now.")
        click("Ask for games")
        waitFor("Asked for games")
        target = sharer.id
        waitFor("Mario Kart 8 Deluxe")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Block")
        waitFor("Block this person?")
        click("Block")
        waitFor("You blocked this person. Unblock them to see their games.")
        click("Unblock")
        waitFor("Mario Kart 8 Deluxe")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Report")
        // Reporting a scam only thanks; the unsafe report below also blocks.
        click("Scam or fraud")
        waitFor("Thanks, we'll look into it.")
        compose.onNodeWithContentDescription("More options").performClick()
        click("Report")
        click("I feel unsafe")
        waitFor("Person blocked")
        click("OK")
        // The unsafe report blocked the sharer, so the page shows the same blocked state as a
        // manual block.
        waitFor("You blocked this person. Unblock them to see their games.")
        target = blocker.id
        // When the other member is the blocker, the page hides their games and contact.
        waitFor("This person has blocked you, so you can't see their games or contact them.")
    }

    @Test
    fun `propose - five games at most, the several-games note, a top-up, replacing a pending offer, then Exchanges`() {
        val city = TestBackend.unique("Swapby")
        // The receiver's consoles decide which of the proposer's games count as playable for them.
        val owner = member("receiver", city, consoles = listOf(Console.NINTENDOSWITCH.id, Console.PS4.id))
        val odyssey = game("Super Mario Odyssey", SHARED)
        member("proposer", city)
        val titles = listOf("The Legend of Zelda: Breath of the Wild", "Mario Kart 8 Deluxe", "Animal Crossing: New Horizons",
            "Super Smash Bros. Ultimate", "The Witcher 3: Wild Hunt", "God of War")
        val mine = titles.map { game(it, SHARED) }
        // A pending offer for Odyssey already exists, which is why sending later asks to replace
        // it.
        runBlocking { Session.api.proposeSwap(owner.id, odyssey.id, listOf(mine[5].id)) }
        var exchanges = false
        compose.setContent { PlayShareTheme { ProposeScreen(owner.id, odyssey.id, {}, {}, { exchanges = true }) } }

        waitFor("Your games (up to 5)")
        // Each title is scrolled into view before the tap; the sixth tap is refused and shows the
        // limit message.
        titles.forEach { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)); click(it) }
        waitFor("You can offer up to 5 games.")
        compose.onNodeWithText("You're offering 5 games.").assertExists()
        // The limit message clears on its own.
        compose.waitUntil(15_000) { count("You can offer up to 5 games.") == 0 }
        // Untaps titles two to five, leaving only Zelda selected, because a top-up needs a single
        // game.
        titles.drop(1).take(4).forEach { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)); click(it) }
        click("Top-up")
        // The top-up dialog's only switch.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        compose.onNodeWithText("Amount").performTextInput("5")
        click("Done")
        // The text also appears on a node that is not clickable, so the matcher asks for the
        // clickable one.
        compose.onNode(hasText("Propose exchange") and hasClickAction()).performClick()
        waitFor("You already have a pending offer for this game")
        click("Replace")
        until { exchanges }

        val sent = runBlocking { Session.api.exchanges(Session.profile.value!!.exchangeIds.pending) }
        // Only one offer is still pending and it carries the top-up of 5, so the replaced offer no
        // longer counts as pending.
        assertEquals(listOf(5), sent.filter { it.status == "pending" }.map { it.topUp?.amount })
        assertEquals(mine[0].id, sent.single { it.status == "pending" }.offeredGameId)
    }

    @Test
    fun `propose - nothing for share leads to Add game, and games their consoles cannot play are named`() {
        val city = TestBackend.unique("Emptyby")
        val owner = member("owner", city)
        val kart = game("Mario Kart 8 Deluxe", SHARED)
        val odyssey = game("Super Mario Odyssey", SHARED)
        // The empty member, signed in last, shares nothing, so the screen leads to Add game.
        member("empty", city)
        var gameId by mutableStateOf(kart.id)
        var added = false
        compose.setContent { PlayShareTheme { ProposeScreen(owner.id, gameId, {}, { added = true }, {}) } }

        waitFor("No games for share")
        click("Add game")
        assertTrue(added)
        // The stranger signs in with only a PS5 and shares Astro Bot, which the owner's consoles
        // cannot run.
        member("stranger", city, consoles = listOf(Console.PS5.id))
        game("Astro Bot", SHARED)
        // Changing the game makes the screen load again for the newly signed-in stranger.
        gameId = odyssey.id
        waitFor("None of your games for share run on their consoles.")
    }
}
