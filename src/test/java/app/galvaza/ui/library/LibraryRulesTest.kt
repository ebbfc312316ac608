/*
 * Checks library rules that need no UI. These are the banner text for share asks; how a change of
 * a game's terms becomes a save, a price prompt or a need for a location; how a search result
 * becomes a game to create; and when a console should be suggested.
 */
package app.galvaza.ui.library

import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.GameStatus
import app.galvaza.api.IgdbSearchGame
import app.galvaza.api.ShareOffer
import app.galvaza.data.ConsoleSuggestions
import app.galvaza.model.Console
import app.galvaza.ui.sales.TermsChange
import app.galvaza.ui.sales.termsChange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryRulesTest {
    @Test
    fun `the share-ask banner names the first asker and counts the rest`() {
        // No askers means no banner. A single asker uses the single string, and more than one uses
        // the many string with the first name and the count of the others, 2 for three askers.
        assertNull(shareAskMessage(emptyList()))
        assertEquals(ShareAskMessage(R.string.push_share_ask, listOf("ann")), shareAskMessage(listOf("ann")))
        assertEquals(
            ShareAskMessage(R.string.push_share_ask_many, listOf("ann", "2")),
            shareAskMessage(listOf("ann", "bob", "cid")),
        )
    }

    @Test
    fun `terms changes save, ask for a price, carry the price over or need a location`() {
        val shareOrSell = ShareOffer(ShareOffer.SHARE_OR_SELL, 30)
        // Choosing the terms already in place, including share-only with no offer at all, is
        // Unchanged.
        assertEquals(TermsChange.Unchanged, termsChange(null, ShareOffer.SHARE_ONLY, false))
        assertEquals(TermsChange.Unchanged, termsChange(shareOrSell, ShareOffer.SHARE_OR_SELL, true))
        // Share-only with false as the last argument saves at once and drops the price. Selling
        // with false instead needs a location.
        assertEquals(TermsChange.Save(ShareOffer(ShareOffer.SHARE_ONLY, null)), termsChange(shareOrSell, ShareOffer.SHARE_ONLY, false))
        assertEquals(TermsChange.NeedsLocation, termsChange(null, ShareOffer.SELL_ONLY, false))
        // Moving from share-or-sell to sell-only keeps the price of 30 that was set.
        assertEquals(TermsChange.Save(ShareOffer(ShareOffer.SELL_ONLY, 30)), termsChange(shareOrSell, ShareOffer.SELL_ONLY, true))
        // A price left on a share-only offer is only a prefill, not a set price.
        assertEquals(TermsChange.AskPrice(ShareOffer.SELL_ONLY, 12), termsChange(ShareOffer(ShareOffer.SHARE_ONLY, 12), ShareOffer.SELL_ONLY, true))
        // Selling with no earlier price asks for one with no prefill.
        assertEquals(TermsChange.AskPrice(ShareOffer.SHARE_OR_SELL, null), termsChange(null, ShareOffer.SHARE_OR_SELL, true))
    }

    @Test
    fun `an IGDB result becomes a game on the picked console with its known consoles only`() {
        val igdb = IgdbSearchGame(7, "Zelda", 1577836800, listOf(18, 99, 6, 48), "abc", 87.9, "Sum")
        // The picked console becomes platformId, whichever consoles the result lists.
        val create = igdb.toGameCreate(Console.PS4.id)
        assertEquals("48", create.platformId)
        // Both cover URLs are built from the image id "abc" with the small and big size segments.
        assertEquals("https://images.igdb.com/igdb/image/upload/t_cover_small/abc.jpg", create.coverUrl)
        assertEquals("https://images.igdb.com/igdb/image/upload/t_cover_big/abc.jpg", create.coverUrlBig)
        assertEquals("2020", create.releaseYear)
        // The release year comes out as "2020" and the rating 87.9 is cut down to 87.
        assertEquals(87, create.rating)
        // Without a cover id and with a zero release date, both coverUrl and releaseYear are null.
        assertNull(IgdbSearchGame(8, "X", firstReleaseDate = 0).toGameCreate("48").run { coverUrl ?: releaseYear })
        // 18 and 99 are both the NES; 6 is no known console.
        assertEquals(listOf(Console.NES, Console.PS4), AddGameViewModel().consolesOf(igdb))
    }

    @Test
    fun `a console is suggested only for a kept game no profile console plays`() {
        val ps4Game = ApiGame("g", igdbId = 1, platformId = Console.PS4.id, name = "G")
        // A kept game that none of the profile's consoles plays gets a suggestion, while a
        // wishlisted one does not.
        assertTrue(ConsoleSuggestions.shouldSuggest(ps4Game, GameStatus.OWNED, listOf(Console.NINTENDOSWITCH.id)))
        assertFalse(ConsoleSuggestions.shouldSuggest(ps4Game, GameStatus.WISHLISTED, emptyList()))
        assertFalse(ConsoleSuggestions.shouldSuggest(ps4Game, GameStatus.SHARED, listOf(Console.PS4.id)))
        // A PS5 plays PS4 games.
        assertFalse(ConsoleSuggestions.shouldSuggest(ps4Game, GameStatus.SHARED, listOf(Console.PS5.id)))
        // A platform that matches no known console gets no suggestion, even for a profile with no
        // consoles.
        assertFalse(ConsoleSuggestions.shouldSuggest(ps4Game.copy(platformId = "6"), GameStatus.OWNED, emptyList()))
    }
}
