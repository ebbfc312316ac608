/*
 * Unit-tests the sales rules without any UI. It covers the top-up suggestion from two listed
 * prices and the draft it seeds, and the cleaning of typed amounts. It also covers the buy state
 * of a seller's game for a buyer, which sides of a purchase each party sees, and money formatting
 * under a fixed locale.
 */
package app.galvaza.ui.sales

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.ShareOffer
import app.galvaza.ui.exchanges.formatMoney
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SalesRulesTest {
    private fun offer(type: String, price: Int? = null) = ShareOffer(type, price)

    @Test
    fun `top-up suggestion and the draft it seeds`() {
        // Different currencies or a missing price give Unknown rather than a number.
        assertEquals(TopUpSuggestion.Unknown, suggestedTopUp(Listed(20, "EUR"), Listed(30, "USD")))
        assertEquals(TopUpSuggestion.Unknown, suggestedTopUp(null, Listed(30, "EUR")))
        assertEquals(TopUpSuggestion.Equal, suggestedTopUp(Listed(20, "EUR"), Listed(20, "EUR")))
        // The proposer's 20 against the recipient's 30 gives 30 − 20 = 10, paid by the proposer;
        // 35 against 30 turns it round to 5, paid by the recipient.
        val proposerPays = suggestedTopUp(Listed(20, "EUR"), Listed(30, "EUR"))
        assertEquals(TopUpSuggestion.Amount(TopUp(10, "EUR", "proposer")), proposerPays)
        assertEquals(TopUpSuggestion.Amount(TopUp(5, "EUR", "recipient")), suggestedTopUp(Listed(35, "EUR"), Listed(30, "EUR")))

        // With false, forPair gives the default draft and drops the suggestion.
        assertEquals(TopUpDraft(), TopUpDraft.forPair(false, proposerPays))
        assertEquals(TopUpDraft(suggestion = TopUpSuggestion.Equal), TopUpDraft.forPair(true, TopUpSuggestion.Equal))
        val seeded = TopUpDraft.forPair(true, proposerPays)
        // With true and an amount, the draft is on, with the payer and the amount as text.
        assertEquals(TopUpDraft(true, "proposer", "10", proposerPays), seeded)
        assertEquals(TopUp(10, "EUR", "proposer"), seeded.topUp(true, "EUR"))
        // topUp gives nothing when its first argument is false, even though the draft is on.
        assertNull(seeded.topUp(false, "EUR"))
        // A zero amount counts as incomplete while the top-up is on; when off, an empty amount is
        // fine.
        assertEquals(true, seeded.copy(amountText = "0").incomplete(true))
        assertEquals(false, seeded.copy(on = false, amountText = "").incomplete(true))
    }

    @Test
    fun `amount fields keep digits under the ceiling`() {
        // Non-digits are dropped and leading zeros stripped: 0a07 becomes 7.
        assertEquals("7", normalizedAmountText("0a07", ""))
        // Only zeros clear to empty rather than keeping the previous 5.
        assertEquals("", normalizedAmountText("000", "5"))
        // Above the ceiling the previous text, 12, is kept, while 100000000 itself still parses.
        assertEquals("12", normalizedAmountText("100000001", "12"))
        assertEquals(100_000_000, parseAmount("100000000"))
        // Zero is no amount.
        assertNull(parseAmount("0"))
    }

    @Test
    fun `buy state of seller, game and buyer`() {
        val game = ApiGame(id = "g1", platformId = "48", name = "Game")
        val seller = ApiPublicProfile(
            id = "s", displayName = "Sam", currencyCode = "EUR",
            gameIds = mapOf("shared" to listOf("g1")), shareOffers = mapOf("g1" to offer("sellOnly", 25)),
        )
        // No seller, a game missing from the seller's shared list, or a shareOnly offer each count
        // as not for sale.
        assertEquals(BuyState.NotForSale, BuyState.of(null, game, null))
        assertEquals(BuyState.NotForSale, BuyState.of(seller.copy(gameIds = emptyMap()), game, null))
        assertEquals(BuyState.NotForSale, BuyState.of(seller.copy(shareOffers = mapOf("g1" to offer("shareOnly", 25))), game, null))
        val owner = ApiProfile(id = "me", gameIds = mapOf("owned" to listOf("g1")))
        // A buyer whose owned list holds the game gets AlreadyOwned, although the seller offers it
        // for sale.
        assertEquals(BuyState.AlreadyOwned, BuyState.of(seller, game, owner))
        // Otherwise Ready carries the game, the price, the currency and the seller's display name.
        assertEquals(BuyState.Ready(game, 25, "EUR", "Sam"), BuyState.of(seller, game, ApiProfile(id = "me")))
    }

    @Test
    fun `purchase sides and money`() {
        val purchase = ApiExchange(id = "x", kind = "purchase", proposerId = "buyer", recipientId = "seller",
            requestedGameId = "g", requestedGameTitle = "Game", status = "pending")
        // The buyer sees the given price, €5, against the game; the seller sees the game against
        // the fallback ?, as no price text was passed.
        assertEquals("€5" to "Game", purchaseSides(purchase, "buyer", "€5", "?"))
        assertEquals("Game" to "?", purchaseSides(purchase, "seller", null, "?"))

        val default = Locale.getDefault()
        // Pins the default locale so that currency symbols are predictable; finally restores it
        // for other tests.
        Locale.setDefault(Locale.US)
        try {
            assertEquals("15", formatMoney(15, null))
            assertEquals("€15", formatMoney(15, "EUR"))
            // An unknown code is written after the amount instead of as a symbol.
            assertEquals("15 XYZ", formatMoney(15, "XYZ"))
        } finally {
            Locale.setDefault(default)
        }
    }
}
