/*
 * Runs the exchanges screen end to end under Robolectric against TestBackend. It covers new
 * offers, accepting single and multi-offers, declining, countering, cancelling, completing and
 * purchases. Swap seeds a proposal between two new members. show renders the screen keyed by the
 * signed-in profile id, so every sign-in gets a fresh screen and view model. click scrolls the
 * list to a node before tapping it once it is enabled. Tests change sides with signIn and check
 * both the visible text and the status stored through Session.api. The user, chat and chats fields
 * record the screen's navigation callbacks.
 */
package app.galvaza.ui.exchanges

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.galvaza.TestBackend
import app.galvaza.TestBackend.clientOf
import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.api.TopUpBody
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * These game titles are shared with the chat tests, and the screens show these exact strings.
 */
const val ODYSSEY = "Super Mario Odyssey"
const val KART = "Mario Kart 8 Deluxe"
const val CROSSING = "Animal Crossing: New Horizons"
const val SMASH = "Super Smash Bros. Ultimate"
const val WAR = "God of War"

/**
 * Bob shares [requested] (on [terms]); Alice shares [offered] and proposes them for it, or proposes
 * to buy it when she offers nothing. Alice stays signed in.
 */
class Swap(requested: String = ODYSSEY, offered: List<String> = listOf(KART), terms: ShareOffer? = null, topUp: TopUpBody? = null) {
    /**
     * Initializers run in declaration order. The requested game is created right after bob and the
     * offered games right after alice, which is how the ownership in the doc comment comes about,
     * so reordering these lines changes who shares what.
     */
    val bob: ApiProfile = TestBackend.member("bob")
    val requestedId = TestBackend.game(requested, GameStatus.SHARED).id
    /**
     * This init sits between the two members, so the terms are set on the requested game before
     * alice is created.
     */
    init { terms?.let { runBlocking { Session.update { api -> api.setShareOffer(requestedId, it) } } } }
    val alice: ApiProfile = TestBackend.member("alice")
    val offeredIds = offered.map { TestBackend.game(it, GameStatus.SHARED).id }
    /**
     * The proposal is made after alice is created. With no offered games it is a purchase of the
     * requested game, otherwise a swap with the optional top-up.
     */
    val exchange: ApiExchange = runBlocking {
        if (offeredIds.isEmpty()) Session.api.proposePurchase(bob.id, requestedId)
        else Session.api.proposeSwap(bob.id, requestedId, offeredIds, topUp = topUp)
    }
}

/**
 * The !! makes the test fail at once if the profile has no email.
 */
fun signIn(p: ApiProfile) = TestBackend.signIn(p.email!!)

@RunWith(RobolectricTestRunner::class)
class ExchangesScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private var user: String? = null
    private var chat: String? = null
    private var chats = 0

    /** The screen as the app shows it: a new one (with its own view model) for each signed-in member. */
    private fun show() = compose.setContent {
        // Collecting the profile makes this content recompose whenever the signed-in member
        // changes.
        val me = Session.profile.collectAsState().value?.id
        PlayShareTheme {
            // key(me) together with viewModel(key = me) rebuilds the screen and its view model on
            // each sign-in. A test can therefore switch member with signIn alone, and no state
            // carries over.
            key(me) { ExchangesScreen(onChats = { chats++ }, onChat = { chat = it }, onUser = { user = it }, vm = viewModel(key = me)) }
        }
    }

    // Waits until exactly count nodes show the text, so a count of 0 waits for the text to
    // disappear.
    private fun waitFor(text: String, count: Int = 1) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size == count
    }

    // Matches the scrollable list through its vertical scroll range.
    private val list = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /** Clicks [text] once enabled, after scrolling the list to it: cards reach below the small screen. */
    private fun click(text: String) {
        // Waits for the text or the list to appear, because a card below the fold may not be
        // composed yet.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) or list).fetchSemanticsNodes().isNotEmpty() }
        // A match outside the list, such as a tab or dialog button, is clicked without scrolling.
        // performScrollToNode only finds nodes inside the list.
        val outside = compose.onAllNodes(hasText(text) and !hasAnyAncestor(list)).fetchSemanticsNodes().isNotEmpty()
        if (!outside) compose.onNode(list).performScrollToNode(hasText(text))
        // A button can be disabled while an action runs, so the click waits for an enabled match.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(text) and isEnabled()).performClick()
    }

    @Test
    fun `a pull brings in an offer, shown with who, where, what and the top-up, and the name opens the user`() {
        // Each game is created right after its owner, as in Swap.
        val bob = TestBackend.member("bob")
        val odyssey = TestBackend.game(ODYSSEY, GameStatus.SHARED).id
        val alice = TestBackend.member("alice")
        val kart = TestBackend.game(KART, GameStatus.SHARED).id
        signIn(bob)
        show()
        waitFor("No offers yet")
        // The offer arrives after the screen has loaded, so it shows only after the pull to
        // refresh.
        runBlocking { clientOf(alice).proposeSwap(bob.id, odyssey, listOf(kart), topUp = TopUpBody(5, "proposer")) }
        compose.onNode(list).performTouchInput { swipeDown() }
        waitFor("Offers to you")
        // A top-up of 5 paid by the proposer shows to bob as money he gets.
        listOf(" · Paris", "You give", ODYSSEY, "You get", KART, "You get €5 extra").forEach { compose.onNodeWithText(it).assertExists() }
        click(alice.name)
        assertEquals(alice.id, user)
        // The Messages icon calls onChats, which bumps the counter.
        compose.onNodeWithContentDescription("Messages").performClick()
        assertEquals(1, chats)
        // Bob keeps Odyssey for himself: the next pull marks the offer unavailable.
        runBlocking { Session.update { it.setGameStatus(odyssey, GameStatus.OWNED) } }
        compose.onNode(list).performTouchInput { swipeDown() }
        waitFor("This game is no longer for share.")
    }

    @Test
    fun `accepting a single offer, and a multi-offer by picking a game, moves both to Accepted`() {
        val swap = Swap()
        // These games are created while alice is still signed in after Swap, so alice offers them.
        val picks = listOf(TestBackend.game(CROSSING, GameStatus.SHARED).id, TestBackend.game(SMASH, GameStatus.SHARED).id)
        signIn(swap.bob)
        // Zelda is created after bob signs in, so it is bob's game, and alice offers both picks
        // for it.
        val zelda = TestBackend.game("Zelda", GameStatus.SHARED).id
        runBlocking { clientOf(swap.alice).proposeSwap(swap.bob.id, zelda, picks) }
        signIn(swap.bob)
        show()
        waitFor("Tap the game you want")
        // Approve belongs to the single offer, and afterwards no Approve text remains. The
        // multi-offer is accepted by tapping one of its games instead.
        click("Approve")
        waitFor("Approve", 0)
        click(SMASH)
        waitFor("Tap the game you want", 0)
        click("Accepted")
        // The matcher needs one node holding both "Accepted" and "2", which is the tab with its
        // count.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accepted") and hasText("2")).fetchSemanticsNodes().size == 1 }
        val accepted = runBlocking { Session.api.exchanges(Session.profile.value!!.exchangeIds.accepted) }
        // The accepted multi-offer stores the picked game, SMASH, as offeredGameId, not its first
        // candidate.
        assertEquals(setOf(swap.offeredIds.single(), picks[1]), accepted.map { it.offeredGameId }.toSet())
    }

    @Test
    fun `declining an offer moves it to Completed, labelled cancelled`() {
        val swap = Swap()
        signIn(swap.bob)
        show()
        waitFor("Decline")
        click("Decline")
        waitFor("No offers yet")
        click("Completed")
        waitFor("Cancelled")
        // A declined offer is labelled Cancelled on screen but stored with the status declined.
        assertEquals("declined", runBlocking { Session.api.exchange(swap.exchange.id)!!.status })
    }

    @Test
    fun `a counter-offer picks another of the proposer's games with its top-up, and the proposer gets it`() {
        // The requested game is priced 30 and CROSSING 25, so countering with CROSSING implies 5
        // going to bob.
        val swap = Swap(terms = ShareOffer("shareOrSell", 30))
        val crossing = TestBackend.game(CROSSING, GameStatus.SHARED).id
        // This runs while alice is still signed in, so it prices her game.
        runBlocking { Session.update { it.setShareOffer(crossing, ShareOffer("shareOrSell", 25)) } }
        TestBackend.game(WAR, GameStatus.SHARED)
        signIn(swap.bob)
        show()
        waitFor("See ${swap.alice.name}'s other games")
        click("See ${swap.alice.name}'s other games")
        // God of War is for another console than Bob's, so it waits behind "Show anyway".
        waitFor("Show anyway")
        compose.onNodeWithText(WAR).assertDoesNotExist()
        click("Show anyway")
        waitFor(WAR)
        click(CROSSING)
        waitFor("You get €5 extra")
        click("Counter-offer")
        waitFor("Waiting for ${swap.alice.name} to respond")
        // No new setContent is needed, because the key on the profile id rebuilds the screen for
        // alice.
        signIn(swap.alice)
        waitFor("Offers to you")
        // The counter turns the offer around: alice now answers, and the same difference of 5
        // shows as paid by her.
        listOf(KART, CROSSING, "You pay €5 extra").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun `cancelling your proposal, or an accepted exchange that did not happen, asks first and ends it`() {
        val swap = Swap()
        val crossing = TestBackend.game(CROSSING, GameStatus.SHARED).id
        signIn(swap.bob)
        // SMASH is created after bob signs in, so bob owns it. Alice then offers CROSSING for it,
        // and bob accepts.
        val smash = TestBackend.game(SMASH, GameStatus.SHARED).id
        signIn(swap.alice)
        val accepted = runBlocking { Session.api.proposeSwap(swap.bob.id, smash, listOf(crossing)) }
        runBlocking { clientOf(swap.bob).acceptExchange(accepted.id) }
        signIn(swap.alice)
        show()
        waitFor("Cancel exchange")
        click("Cancel exchange")
        // The first dialog is dismissed with Cancel, then reopened and confirmed with OK.
        click("Cancel")
        click("Cancel exchange")
        compose.onNodeWithText("Cancel this exchange?").assertExists()
        click("OK")
        waitFor("No offers yet")
        click("Accepted")
        waitFor("Exchange didn't happen")
        click("Exchange didn't happen")
        click("OK")
        waitFor("No accepted exchanges")
        click("Completed")
        // Both ended exchanges show as Cancelled under Completed, and both are stored as
        // cancelled.
        waitFor("Cancelled", 2)
        assertEquals(
            listOf("cancelled", "cancelled"),
            runBlocking { listOf(swap.exchange.id, accepted.id).map { Session.api.exchange(it)!!.status } },
        )
    }

    @Test
    fun `an accepted exchange opens its chat and completes once both sides confirm`() {
        val swap = Swap()
        runBlocking { clientOf(swap.bob).acceptExchange(swap.exchange.id) }
        signIn(swap.alice)
        show()
        click("Accepted")
        waitFor("Open chat")
        click("Open chat")
        // The chat route is taken once the server has opened the chat.
        compose.waitUntil(10_000) { compose.waitForIdle(); chat == swap.exchange.id }
        // Bob's message arrives after the chat has opened, so it stays unread for alice.
        runBlocking { clientOf(swap.bob).sendMessage(swap.exchange.id, "hi") }
        click("Exchange done")
        // A single confirmation leaves the exchange under Accepted until bob confirms too.
        waitFor("Waiting for the other person to confirm.")
        // The unread message from Bob shows on the chats icon.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Messages") and hasText("1")).fetchSemanticsNodes().isNotEmpty()
        }
        signIn(swap.bob)
        click("Accepted")
        click("Exchange done")
        waitFor("No accepted exchanges")
        click("Completed")
        // Two nodes read Completed: the tab and the exchange's status.
        waitFor("Completed", 2)
    }

    @Test
    fun `a purchase shows as a request to the seller and as waiting to the buyer`() {
        // With no offered games, Swap proposes a purchase of bob's game, which is sell-only at 30.
        val swap = Swap(offered = emptyList(), terms = ShareOffer("sellOnly", 30))
        signIn(swap.alice)
        show()
        waitFor("Waiting for the seller to respond")
        listOf("€30", ODYSSEY, "Cancel purchase").forEach { compose.onNodeWithText(it).assertExists() }
        signIn(swap.bob)
        // After bob signs in, the keyed screen reloads and shows the same exchange as a purchase
        // request.
        waitFor("Purchase request")
        click("Approve")
        waitFor("No offers yet")
        click("Accepted")
        waitFor("Purchase done")
        compose.onNodeWithText("Purchase didn't happen").assertExists()
    }
}
