/*
 * Runs BuyScreen against the test backend. In the first test the buyer sends a purchase request
 * for a game listed sellOnly at 30. In the second, loads fail while signed out and are retried
 * after sign-in, ending in the already-owned and not-for-sale messages. The member made most
 * recently is the session, so setShareOffer right after member("seller") changes the seller's
 * games, and later calls run as the buyer.
 */
package app.galvaza.ui.sales

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import app.galvaza.TestBackend
import app.galvaza.TestBackend.clientOf
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import app.galvaza.ui.exchanges.CROSSING
import app.galvaza.ui.exchanges.ODYSSEY
import app.galvaza.ui.exchanges.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuyScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Counts onExchanges calls; the first test waits for exactly one.
     */
    private var exchanges = 0

    /**
     * Polls for exactly count nodes with the text, not at least count, so the second test can wait
     * for both failed screens at once.
     */
    private fun waitFor(text: String, count: Int = 1) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size == count }

    @Test
    fun `buying a game for sale sends the request to the seller and opens Exchanges`() {
        val seller = TestBackend.member("seller")
        val game = TestBackend.game(ODYSSEY, GameStatus.SHARED).id
        // As the seller, lists the game as sell-only at a price of 30.
        runBlocking { Session.update { it.setShareOffer(game, ShareOffer("sellOnly", 30)) } }
        TestBackend.member("buyer")
        // nothingToOffer true adds the line telling the buyer they can still buy without a game to
        // swap.
        compose.setContent { PlayShareTheme { BuyScreen(seller.id, game, nothingToOffer = true, onBack = {}, onExchanges = { exchanges++ }) } }
        // €30 appearing means the seller's offer has loaded.
        waitFor("€30")
        listOf("Buy game", ODYSSEY, seller.name, "You pay the seller in person when you meet.",
            "You have no games to offer in exchange, but you can buy this one.").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Send purchase request").performClick()
        // Waits for idle inside each poll so that the send completes and onExchanges is called.
        compose.waitUntil(10_000) { compose.waitForIdle(); exchanges == 1 }
        // The ids come from the buyer's pending list and are read through the seller's client;
        // single shows exactly one request was made.
        val sent = runBlocking { clientOf(seller).exchanges(Session.profile.value!!.exchangeIds.pending) }.single()
        // The request is a purchase of that game at the listed price.
        assertEquals(listOf("purchase", game, 30), listOf(sent.kind, sent.requestedGameId, sent.price))
    }

    @Test
    fun `a failed load retries, then tells a game not for sale from one already owned`() {
        val seller = TestBackend.member("seller")
        val owned = TestBackend.game(ODYSSEY, GameStatus.SHARED).id
        runBlocking { Session.update { it.setShareOffer(owned, ShareOffer("sellOnly", 30)) } }
        val notForSale = TestBackend.game(CROSSING, GameStatus.SHARED).id
        val buyer = TestBackend.member("buyer")
        // Giving the buyer the same title as owned makes the first screen report it as already
        // owned.
        TestBackend.game(ODYSSEY, GameStatus.OWNED)
        // Signed out, both screens' first loads fail.
        AuthManager.signOut()
        compose.setContent {
            PlayShareTheme {
                Column {
                    // Two BuyScreens sit stacked in fixed-height boxes so both stay composed and
                    // their messages can be counted together.
                    listOf(owned, notForSale).forEach { Box(Modifier.height(220.dp)) { BuyScreen(seller.id, it, false, {}, {}) } }
                }
            }
        }
        waitFor("Couldn't load this game.", 2)
        signIn(buyer)
        // Each of the two clicks hits the first Try again still on screen; the waits below need
        // both screens to have reloaded.
        repeat(2) { compose.onAllNodesWithText("Try again")[0].performClick() }
        waitFor("You already have this game.")
        waitFor("This game isn't for sale.")
    }
}
