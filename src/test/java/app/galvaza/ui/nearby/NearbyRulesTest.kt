/*
 * Plain JUnit tests check the pure rules behind the nearby screens: which nearby games show, how
 * two members relate for exchanges, what can be offered, how each game is got, the limits of an
 * offer, and how new games are grouped. Small builders make the games, this member's profile and
 * another member's public profile. Profile lists are keyed "shared", "wishlisted" and "owned".
 * Default consoles and owners line up, so a game left at its defaults is playable and owned by the
 * default other member, "u1".
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.NewGame
import app.galvaza.api.NewGameLists
import app.galvaza.api.ShareOffer
import app.galvaza.ui.sales.Acquire
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the nearby, user, propose and new-games screens rest on. */
class NearbyRulesTest {
    /**
     * The default platform equals me()'s default console and the default owner equals them()'s
     * default id, so only a changed argument makes a game unplayable or foreign.
     */
    private fun game(id: String, name: String = id, platform: String = "48", owners: List<String> = listOf("u1")) =
        ApiGame(id = id, platformId = platform, name = name, nearbyOwnerIds = owners)

    private fun me(shared: List<String> = emptyList(), wishlisted: List<String> = emptyList(), owned: List<String> = emptyList(),
                   offers: Map<String, ShareOffer> = emptyMap(), consoles: List<String> = listOf("48")) =
        ApiProfile(id = "me", consoles = consoles, shareOffers = offers,
            gameIds = mapOf("shared" to shared, "wishlisted" to wishlisted, "owned" to owned))

    private fun them(shared: List<String> = emptyList(), wishlisted: List<String> = emptyList(), owned: List<String> = emptyList(),
                     offers: Map<String, ShareOffer> = emptyMap(), id: String = "u1") =
        ApiPublicProfile(id = id, shareOffers = offers,
            gameIds = mapOf("shared" to shared, "wishlisted" to wishlisted, "owned" to owned))

    /**
     * A sell-only offer priced 10, reused wherever a game must count as not exchangeable.
     */
    private val sellOnly = ShareOffer(ShareOffer.SELL_ONLY, 10)

    @Test
    fun `nearby games drop owned, wishlisted, sell-only, unmatched and unplayable ones unless a filter lets them through`() {
        val games = listOf(game("mine"), game("wish"), game("kept"), game("sell"), game("zelda", "Zelda"), game("ps5", platform = "167"))
        val profile = me(owned = listOf("mine"), wishlisted = listOf("wish", "kept"))
        val owner = them(shared = listOf("sell", "zelda", "ps5"), offers = mapOf("sell" to sellOnly))
        val base = NearbyUiState(games = games, users = listOf(owner), keptWishlisted = setOf("kept"))
        fun ids(state: NearbyUiState) = visibleNearbyGames(state, profile).map { it.id }

        // Base case: "mine" is owned and "wish" wishlisted, so both drop; "kept" is wishlisted but
        // in keptWishlisted, so it stays; "sell" is sell-only; "ps5" stays because onlyMyConsoles
        // is off by default; input order is kept.
        assertEquals(listOf("kept", "zelda", "ps5"), ids(base))
        assertEquals(listOf("wish", "kept", "zelda", "ps5"), ids(base.copy(showWishlisted = true)))
        assertEquals(listOf("kept", "sell", "zelda", "ps5"), ids(base.copy(showSellOnly = true)))
        // Only "ps5" sits on a platform outside the profile's consoles, so it alone drops.
        assertEquals(listOf("kept", "zelda"), ids(base.copy(onlyMyConsoles = true)))
        // The query is trimmed and matched without case, so " zel " finds "Zelda" only.
        assertEquals(listOf("zelda"), ids(base.copy(query = " zel ")))
        // Without a profile only the sell-only and search rules apply.
        assertEquals(5, visibleNearbyGames(base, null).size)
    }

    @Test
    fun `relation counts my wishlist in their exchangeable shares and theirs in mine`() {
        // This profile shares "a" and the sell-only "s", and wishlists "x" twice and "y".
        val profile = me(shared = listOf("a", "s"), wishlisted = listOf("x", "x", "y"), offers = mapOf("s" to sellOnly))
        // They share one of my wishlisted games (x) and wish for one of my shares (a), giving
        // Match(1, 1); the duplicate x in my wishlist still counts once.
        assertEquals(ExchangeRelation.Match(1, 1), them(shared = listOf("x"), wishlisted = listOf("a")).relationWith(profile))
        assertEquals(ExchangeRelation.TheyHaveYourWishlisted, them(shared = listOf("x", "y")).relationWith(profile))
        assertEquals(ExchangeRelation.TheyWantYours, them(wishlisted = listOf("a")).relationWith(profile))
        // A sell-only game is not exchangeable on either side.
        assertNull(them(wishlisted = listOf("s")).relationWith(profile))
        // Their share "y" is on my wishlist, but their sell-only offer makes it not exchangeable,
        // so there is no relation.
        assertNull(them(shared = listOf("y"), offers = mapOf("y" to sellOnly)).relationWith(profile))
    }

    @Test
    fun `offerable games are my exchangeable shares they do not already have`() {
        val profile = me(shared = listOf("a", "b", "c", "s"), offers = mapOf("s" to sellOnly))
        // With no other member, every exchangeable share is offerable, in list order, and the
        // sell-only "s" is left out.
        assertEquals(listOf("a", "b", "c"), offerableIds(profile, null))
        // "a", which they share, and "b", which they own, both count as already had, leaving only
        // "c".
        assertEquals(listOf("c"), offerableIds(profile, them(shared = listOf("a"), owned = listOf("b"))))
        assertEquals(emptyList<String>(), offerableIds(null, them()))
    }

    @Test
    fun `the way to get a game follows its offer and whether I can offer anything`() {
        val user = them(offers = mapOf(
            "sell" to sellOnly,
            "either" to ShareOffer(ShareOffer.SHARE_OR_SELL, 20),
            "share" to ShareOffer(ShareOffer.SHARE_ONLY, 30),
        ))
        val state = UserUiState(user = user, canOffer = true)
        assertEquals(Acquire.BUY, state.acquire("sell"))
        assertEquals(Acquire.ASK, state.acquire("either"))
        assertEquals(Acquire.PROPOSE, state.acquire("share"))
        // A game with no offer at all is treated like SHARE_ONLY and leads to a proposal.
        assertEquals(Acquire.PROPOSE, state.acquire("none"))
        // With nothing to offer, a game open to either buying or exchange falls back to a plain
        // purchase.
        assertEquals(Acquire.BUY_NOTHING_TO_OFFER, state.copy(canOffer = false).acquire("either"))
        // Only games a proposal can target count as swappable, so the sell-only one drops.
        assertEquals(listOf("either", "share"), swappableGames(listOf(game("sell"), game("either"), game("share")), state).map { it.id })
    }

    @Test
    fun `an offer holds up to five games, a full one can still drop one, and a top-up needs a one-for-one swap`() {
        var picks = emptyList<String>()
        (1..5).forEach { picks = toggledOffer(picks, "g$it")!! }
        // A sixth add returns null, which means refused, and the list stays as it was.
        assertNull(toggledOffer(picks, "g6"))
        // Toggling a picked game removes it even when the offer is full, keeping the order of the
        // rest.
        assertEquals(listOf("g1", "g2", "g4", "g5"), toggledOffer(picks, "g3"))
        assertEquals(5, severalGamesCount(picks))
        // A lone game gives no several-games count, so the note is only for two or more games.
        assertNull(severalGamesCount(listOf("g1")))

        val one = ProposeUiState(theirGame = game("t"), selected = listOf("g1"))
        // A top-up needs exactly one selected game and a known game of theirs.
        assertTrue(one.topUpAvailable)
        assertFalse(one.copy(selected = listOf("g1", "g2")).topUpAvailable)
        assertFalse(one.copy(theirGame = null).topUpAvailable)
    }

    @Test
    fun `new games group by arrival day newest first, the wishlist tab narrows, other consoles wait to be shown`() {
        fun new(id: String, at: String, wishlisted: Boolean = false) = NewGame(game(id), at, wishlisted)
        val lists = NewGameLists(
            games = listOf(new("a", "2024-05-01T08:00:00Z"), new("b", "2024-05-02T09:00:00Z", true), new("c", "2024-05-02T07:00:00Z"), new("d", "bad")),
            otherConsoleGames = listOf(new("o", "2024-05-03T10:00:00Z")),
        )
        val state = NewGamesUiState(lists = lists)
        val days = state.days(NewGamesFilter.ALL, ZoneOffset.UTC)
        // Days run newest first; "d" has an unparsable time and falls to the epoch day, which
        // sorts last.
        assertEquals(listOf(LocalDate.of(2024, 5, 2), LocalDate.of(2024, 5, 1), LocalDate.of(1970, 1, 1)), days.map { it.day })
        // Within a day games run newest first, so b at 09:00 comes before c at 07:00.
        assertEquals(listOf("b", "c"), days[0].games.map { it.game.id })
        assertEquals(1, state.count(NewGamesFilter.WISHLIST))
        // The one other-console game stays hidden until showsOtherConsoles is set, and the
        // wishlist tab counts none because "o" is not wishlisted.
        assertEquals(1, state.hiddenOtherConsoleCount(NewGamesFilter.ALL))
        assertEquals(0, state.hiddenOtherConsoleCount(NewGamesFilter.WISHLIST))
        assertEquals(listOf("o"), state.copy(showsOtherConsoles = true).shownOtherConsoleGames(NewGamesFilter.ALL).map { it.game.id })

        // The latest arrival is taken across both lists, so the other-console game's time wins.
        assertEquals(Instant.parse("2024-05-03T10:00:00Z"), latestArrival(lists))
        // A list whose only time is unparsable has no latest arrival.
        assertNull(latestArrival(NewGameLists(games = listOf(new("d", "bad")))))
        assertEquals(NewGameDestination.Owner("u1"), NewGameDestination.of(game("a")))
        // A single owner leads straight to that member, while several lead to the game's owners
        // list, keyed by the game id.
        assertEquals(NewGameDestination.Owners("a"), NewGameDestination.of(game("a", owners = listOf("u1", "u2"))))
    }
}
