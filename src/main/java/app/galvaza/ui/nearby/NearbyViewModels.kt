package app.galvaza.ui.nearby

import app.galvaza.api.ApiClient
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.model.Console
import app.galvaza.ui.sales.Acquire

/** True when the game is already on this user's owned or shared shelf. */
fun ApiProfile.alreadyHas(game: ApiGame): Boolean =
    (gamesWith(GameStatus.OWNED) + gamesWith(GameStatus.SHARED)).contains(game.id)

/** True when this user's own consoles could run [game]. */
fun ApiProfile.canPlay(game: ApiGame): Boolean =
    Console.canPlay(game.igdbId, game.platformId, consoles)

/** The shared games whose offer isn't marked as non-exchangeable. */
private fun exchangeable(shared: List<String>, offers: Map<String, ShareOffer>): Set<String> =
    shared.filterNot { id -> offers[id]?.isExchangeable == false }.toSet()

/**
 * Who wants whose game, measured between `this` profile and the signed-in [me] — or null when
 * neither side wants anything the other has.
 */
fun ApiPublicProfile.relationWith(me: ApiProfile): ExchangeRelation? {
    // Only an explicit non-exchangeable offer excludes a game; a shared game with no offer entry
    // still counts.
    val theirShared = exchangeable(gamesWith(GameStatus.SHARED), shareOffers)
    val mineShared = exchangeable(me.gamesWith(GameStatus.SHARED), me.shareOffers)
    // The wishlist is deduplicated first, so an id listed twice is counted once.
    val iWant = me.gamesWith(GameStatus.WISHLISTED).toSet().count { it in theirShared }
    val theyWant = gamesWith(GameStatus.WISHLISTED).toSet().count { it in mineShared }
    return when {
        iWant > 0 && theyWant > 0 -> ExchangeRelation.Match(iWant, theyWant)
        iWant > 0 -> ExchangeRelation.TheyHaveYourWishlisted
        theyWant > 0 -> ExchangeRelation.TheyWantYours
        else -> null
    }
}

/** Short platform names for the given console ids, without repeats. */
fun consoleNames(ids: List<String>): List<String> =
    ids.mapNotNull { Console.of(it)?.shortName }.distinct()

/** Marketplace rows a user could offer in a trade — anything except buy-only entries. */
fun swappableGames(games: List<ApiGame>, state: UserUiState): List<ApiGame> =
    games.filter { state.acquire(it.id) != Acquire.BUY }

/**
 * The games [me] could offer in a trade: their exchangeable shared games that the recipient
 * doesn't already own or share.
 */
fun offerableIds(
    me: ApiProfile?,
    recipient: ApiPublicProfile?,
): List<String> {
    // With no recipient this set is empty, so no game is filtered out for being already theirs.
    val offered = recipient?.let { it.gamesWith(GameStatus.OWNED) + it.gamesWith(GameStatus.SHARED) }.orEmpty().toSet()
    // No signed-in profile yields an empty list.
    return me?.gamesWith(GameStatus.SHARED).orEmpty().filter { id ->
        me?.shareOffers?.get(id)?.isExchangeable != false && id !in offered
    }
}

/** The number of selected games when more than one is picked, otherwise null. */
internal fun severalGamesCount(selected: List<String>): Int? =
    selected.size.takeIf { it > 1 }

/**
 * The trade after tapping [gameId]: removed when already offered, otherwise appended — or null
 * when the cap of five would be crossed.
 */
fun toggledOffer(selected: List<String>, gameId: String): List<String>? = when {
    // Removal is checked before the cap, so a full five-game offer can still drop a game.
    gameId in selected -> selected - gameId
    selected.size >= ApiClient.MAX_OFFERED_GAMES -> null
    else -> selected + gameId
}

/**
 * The nearby games that survive every active filter.
 * A game drops out when the user wishlisted it (and hasn't kept it), when they already own or
 * share it, when it is sell-only and those are hidden, when its name doesn't match the query,
 * or when it only exists on consoles they don't have and they filtered to their own.
 */
fun visibleNearbyGames(state: NearbyUiState, profile: ApiProfile?): List<ApiGame> {
    // Turning on the sell-only toggle disables that filter by using an empty set.
    val sellOnly = if (state.showSellOnly) emptySet() else state.sellOnlyIds
    val wanted = if (state.showWishlisted || profile == null) {
        emptySet()
    } else {
        // Wishlisted games the user chose to keep stay visible.
        profile.gamesWith(GameStatus.WISHLISTED).toSet() - state.keptWishlisted
    }
    // Without a profile, the owned and console checks never remove anything.
    return state.games.filterNot { game ->
        (profile?.alreadyHas(game) == true) ||
            game.id in sellOnly ||
            game.id in wanted ||
            (state.query.isNotBlank() && !game.name.contains(state.query.trim(), ignoreCase = true)) ||
            (state.onlyMyConsoles && profile != null && !profile.canPlay(game))
    }
}
