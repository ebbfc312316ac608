package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.GameStatus
import app.galvaza.ui.nearby.canPlay

/**
 * Whether this exchange is a pending single-game trade sent to [me] that can still be
 * countered.
 */
fun ApiExchange.isCounterableBy(me: String): Boolean =
    status == "pending" &&
        kind == "exchange" &&
        recipientId == me &&
        // Not while the proposer is the one expected to answer.
        awaitingResponseFrom != "proposer" &&
        // Not once it has already been countered.
        originalOfferedGameId == null &&
        offeredGameId != null &&
        !isMultiOffer &&
        unavailableReason == null

// The proposer's shared games we could ask for instead: not already part of this exchange,
// not ones we own or share ourselves, and not listed as non-exchangeable.
fun counterGameIds(
    exchange: ApiExchange,
    proposer: ApiPublicProfile,
    me: ApiProfile,
): List<String> {
    val excluded = setOfNotNull(
        exchange.offeredGameId,
        exchange.requestedGameId,
    ) + me.gamesWith(GameStatus.OWNED) + me.gamesWith(GameStatus.SHARED)

    // A game with no shareOffers entry is kept. Only an offer marked non-exchangeable is dropped.
    return proposer.gamesWith(GameStatus.SHARED)
        .filter { id ->
            id !in excluded && proposer.shareOffers[id]?.isExchangeable != false
        }
}

// Splits the counter options into games our consoles can play and the rest; with no
// consoles set, every option counts as compatible.
fun counterGames(
    exchange: ApiExchange,
    proposer: ApiPublicProfile,
    shared: List<ApiGame>,
    me: ApiProfile,
): CounterGames {
    val ids = counterGameIds(exchange, proposer, me).toSet()
    // Results follow the order of shared. Ids with no matching game in shared are dropped.
    val offered = shared.filter { it.id in ids }
    if (me.consoles.isEmpty()) return CounterGames(offered, emptyList())

    val (compatible, incompatible) = offered.partition { me.canPlay(it) }
    return CounterGames(compatible, incompatible)
}

/**
 * The price this profile lists for sharing [gameId], if any.
 */
fun ApiPublicProfile.listedPrice(gameId: String): Int? =
    shareOffers[gameId]?.listedPrice

/**
 * The top-up this counter would imply, from the gap between the requested game's price and
 * the picked game's price when both are known and in the proposer's currency. With no gap,
 * [CounterTopUp.None] if the exchange carried a top-up, otherwise null.
 */
fun counterTopUp(
    exchange: ApiExchange,
    pickedPrice: Int?,
    proposerCurrency: String?,
): CounterTopUp? {
    val requestedPrice = exchange.requestedGamePrice
    // The difference is zero when either price is missing or the currencies differ, so no top-up
    // is implied. Two null currency codes also count as matching.
    val diff = if (
        pickedPrice != null &&
        requestedPrice != null &&
        proposerCurrency == exchange.requestedGameCurrencyCode
    ) requestedPrice - pickedPrice else 0

    // For example, a requested price of 30 and a picked price of 20 give ToYou(10), and a picked
    // price of 45 gives FromYou(15).
    return when {
        diff > 0 -> CounterTopUp.ToYou(diff, proposerCurrency)
        diff < 0 -> CounterTopUp.FromYou(-diff, proposerCurrency)
        // An equal price on an exchange that had a top-up gives None rather than null, so the old
        // top-up is shown as dropped.
        exchange.topUp != null -> CounterTopUp.None
        else -> null
    }
}

/**
 * Whether toggling on this exchange should open its panel rather than close it: no panel is
 * open, the open one belongs to another exchange, or it only shows an error.
 */
fun CounterPanel?.opensOnToggle(exchangeId: String): Boolean =
    this == null || this.exchangeId != exchangeId || errorRes != null

/**
 * The state with the counter panel closed if it belongs to this exchange, otherwise unchanged.
 */
fun ExchangesUiState.closingCounter(exchangeId: String): ExchangesUiState =
    if (counter?.exchangeId == exchangeId) copy(counter = null) else this
