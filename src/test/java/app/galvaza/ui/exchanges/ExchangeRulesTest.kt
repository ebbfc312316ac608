/*
 * Checks the exchange rules that work without any UI. These are who must answer, what counts as a
 * multi-offer, who may counter and with which of the proposer's games, what top-up a counter
 * implies, and how the counter panel state changes. A single pending ApiExchange from "p" to "r"
 * is the base. Each case copies it with one field changed, so a failing assert points at that
 * field.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiExchange.Candidate
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.ShareOffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExchangeRulesTest {
    /**
     * The base swap is pending, has one offered and one requested game, and has no candidates,
     * prices or top-up.
     */
    private val swap = ApiExchange(
        id = "x", proposerId = "p", recipientId = "r", offeredGameId = "o", offeredGameTitle = "Offered",
        requestedGameId = "q", requestedGameTitle = "Requested", status = "pending",
    )

    @Test
    fun `who answers next, and what makes a multi-offer`() {
        // With awaitingResponseFrom unset, the recipient is the one who answers.
        assertTrue(swap.awaitsAnswerFrom("r"))
        assertFalse(swap.awaitsAnswerFrom("p"))
        // After a counter-offer the proposer answers.
        assertTrue(swap.copy(awaitingResponseFrom = "proposer").awaitsAnswerFrom("p"))
        // An accepted exchange awaits no answer, not even from the recipient.
        assertFalse(swap.copy(status = "accepted").awaitsAnswerFrom("r"))
        // Two candidates make a multi-offer even when one of them is unavailable. A single
        // candidate does not, as the next assert shows.
        val multi = swap.copy(candidates = listOf(Candidate("a", "A"), Candidate("b", "B", unavailableReason = "gone")))
        assertTrue(multi.isMultiOffer)
        assertFalse(swap.copy(candidates = listOf(Candidate("a", "A"))).isMultiOffer)
        // offeredTitles skips the unavailable candidate, so only "A" shows. When every candidate
        // is unavailable, it lists them all joined by " · ".
        assertEquals("A", multi.offeredTitles())
        assertEquals("A · B", multi.copy(candidates = multi.candidates!!.map { it.copy(unavailableReason = "x") }).offeredTitles())
    }

    @Test
    fun `who may counter and with which games`() {
        // Only the recipient may counter the plain swap. Each copy that follows adds one blocker:
        // originalOfferedGameId already set, a purchase, an unavailable game, or several
        // candidates.
        assertTrue(swap.isCounterableBy("r"))
        assertFalse(swap.isCounterableBy("p"))
        assertFalse(swap.copy(originalOfferedGameId = "z").isCounterableBy("r"))
        assertFalse(swap.copy(kind = "purchase").isCounterableBy("r"))
        assertFalse(swap.copy(unavailableReason = "gone").isCounterableBy("r"))
        assertFalse(swap.copy(candidates = listOf(Candidate("a", "A"), Candidate("b", "B"))).isCounterableBy("r"))

        // From the proposer's list, the swap's own o and q are removed, as are "mine", which the
        // recipient owns, and "sellonly", which is for sale only. That leaves ps4, switch and
        // priced in listing order.
        val proposer = ApiPublicProfile(
            id = "p", currencyCode = "EUR",
            gameIds = mapOf("shared" to listOf("o", "q", "mine", "sellonly", "ps4", "switch", "priced")),
            shareOffers = mapOf("sellonly" to ShareOffer("sellOnly", 9), "priced" to ShareOffer("shareOrSell", 12)),
        )
        val me = ApiProfile(id = "r", consoles = listOf("48"), gameIds = mapOf("owned" to listOf("mine")))
        assertEquals(listOf("ps4", "switch", "priced"), counterGameIds(swap, proposer, me))
        // ps4, priced and sellonly run on "48", the recipient's only console, while switch runs on
        // "130".
        val found = listOf("ps4" to "48", "switch" to "130", "priced" to "48", "sellonly" to "48")
            .map { (id, platform) -> ApiGame(id = id, platformId = platform, name = id) }
        // counterGames drops sellonly, as counterGameIds does, and splits the rest by whether the
        // game's platform is one of the recipient's consoles.
        val games = counterGames(swap, proposer, found, me)
        assertEquals(listOf("ps4", "priced"), games.compatible.map { it.id })
        assertEquals(listOf("switch"), games.incompatible.map { it.id })
        // A recipient with no consoles gets all three games as compatible, not none.
        assertEquals(3, counterGames(swap, proposer, found, me.copy(consoles = emptyList())).compatible.size)
        // listedPrice gives the price of a share-or-sell offer but null for a sell-only one.
        assertEquals(12, proposer.listedPrice("priced"))
        assertNull(proposer.listedPrice("sellonly"))
    }

    @Test
    fun `implied top-up of a counter-offer`() {
        // The requested game costs 30 EUR. A 20 counter game gives ToYou(10), because 30 − 20 =
        // 10, and a 45 one gives FromYou(15), because 45 − 30 = 15.
        val priced = swap.copy(requestedGamePrice = 30, requestedGameCurrencyCode = "EUR")
        assertEquals(CounterTopUp.ToYou(10, "EUR"), counterTopUp(priced, 20, "EUR"))
        assertEquals(CounterTopUp.FromYou(15, "EUR"), counterTopUp(priced, 45, "EUR"))
        // No top-up is implied when the currencies differ or the counter game has no price.
        assertNull(counterTopUp(priced, 20, "USD"))
        assertNull(counterTopUp(priced, null, "EUR"))
        val withTopUp = priced.copy(topUp = ApiExchange.TopUp(5, "EUR", "proposer"))
        // With equal prices of 30 against 30 the result is None rather than null. This swap also
        // carries an existing top-up.
        assertEquals(CounterTopUp.None, counterTopUp(withTopUp, 30, "EUR"))
    }

    @Test
    fun `counter panel opens, switches, picks and closes`() {
        // A toggle opens the panel when none is open, when another exchange's panel is open, or
        // when the same panel shows an error. It closes a same-exchange panel that has no error.
        assertTrue(null.opensOnToggle("x"))
        assertFalse(CounterPanel("x").opensOnToggle("x"))
        assertTrue(CounterPanel("y").opensOnToggle("x"))
        assertTrue(CounterPanel("x", errorRes = 1).opensOnToggle("x"))
        val state = ExchangesUiState(counter = CounterPanel("x"))
        // closingCounter clears the panel only for its own exchange id. For another id it returns
        // the state unchanged.
        assertNull(state.closingCounter("x").counter)
        assertEquals(state, state.closingCounter("y"))
        val a = ApiGame(id = "a", platformId = "48", name = "A")
        val b = ApiGame(id = "b", platformId = "130", name = "B")
        val panel = CounterPanel("x", loading = false, games = listOf(a), incompatible = listOf(b))
        // Picking the same game twice unpicks it.
        assertEquals("a", panel.picking("a").picked)
        assertNull(panel.picking("a").picking("a").picked)
        // showingAnyway puts the incompatible games after the compatible ones, and applying it
        // twice changes nothing.
        assertEquals(listOf(a, b), panel.showingAnyway().games)
        assertEquals(panel.showingAnyway(), panel.showingAnyway().showingAnyway())
    }
}
