/*
 * Checks the top-up flow on ProposeScreen end to end. Two members list games shareOrSell at 30 and
 * 20, and the second, still signed in, offers their own cheaper game for Bob's. The screen
 * suggests paying the difference of 10, and the sheet is used to switch the payer and set 15. The
 * exchange is then read back from the backend to confirm the top-up went with the proposal.
 */
package app.galvaza.ui.sales

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.galvaza.TestBackend
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import app.galvaza.ui.exchanges.KART
import app.galvaza.ui.exchanges.ODYSSEY
import app.galvaza.ui.nearby.ProposeScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaleTermsAndTopUpTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls until at least one node shows the text.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits before clicking, since onNodeWithText fails at once when the node is not there yet.
     */
    private fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun offer(gameId: String) = compose.run {
        waitForIdle()
        runBlocking { Session.api.me() }!!.shareOffers[gameId]
    }

    /**
     * Makes a new member, who becomes the session, and lists one shared game on the given terms;
     * returns the member and the game id.
     */
    private fun shares(title: String, terms: ShareOffer): Pair<ApiProfile, String> {
        val member = TestBackend.member()
        val game = TestBackend.game(title, GameStatus.SHARED).id
        runBlocking { Session.update { it.setShareOffer(game, terms) } }
        return member to game
    }

    @Test
    fun `a top-up is suggested from the listed prices, can be changed in its sheet and goes with the proposal`() {
        val (bob, odyssey) = shares(ODYSSEY, ShareOffer("shareOrSell", 30))
        // The second member stays signed in, so the proposal comes from them, offering Kart for
        // Bob's game.
        shares(KART, ShareOffer("shareOrSell", 20))
        var sent = false
        compose.setContent { PlayShareTheme { ProposeScreen(bob.id, odyssey, onBack = {}, onAddGame = {}, onExchanges = { sent = true }) } }
        // Choosing Kart as the offer lets the screen compare the two listed prices.
        click(KART)
        // Bob's game is listed 10 dearer, so the proposer is asked to pay the difference.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("You pay €10 extra")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("You pay €10 extra").performClick()
        // The sheet lists 20 for the own game, 30 for Bob's, and their difference.
        listOf("Top-up", "€20", "${bob.name}'s game", "€30", "Difference").forEach { waitFor(it) }
        // The suggestion seeds the sheet with the proposer paying.
        compose.onNodeWithText("I pay").assertIsSelected()
        compose.onNodeWithText("They pay").performClick()
        // An empty amount disables Done, so an amount must be entered before the sheet closes.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Done").assertIsNotEnabled()
        // With They pay chosen, 15 turns the chip into You get €15 extra.
        compose.onNode(hasSetTextAction()).performTextReplacement("15")
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("You get €15 extra")).fetchSemanticsNodes().size == 1 }
        // Matches the clickable button, not other nodes reading Propose exchange.
        compose.onNode(hasText("Propose exchange") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); sent }
        // The session is still the proposer, whose pending list holds just this exchange.
        val exchange = runBlocking { Session.api.exchanges(Session.api.me()!!.exchangeIds.pending) }.single()
        // They pay is stored as the recipient paying 15 EUR.
        assertEquals(app.galvaza.api.ApiExchange.TopUp(15, "EUR", "recipient"), exchange.topUp)
    }
}
