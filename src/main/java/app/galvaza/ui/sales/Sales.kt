package app.galvaza.ui.sales

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import kotlin.math.abs

/** Sanity ceiling on a typed price. */
const val MAX_AMOUNT = 100_000_000

/** The app's amount-field parser: typed digits → the amount, or null when
 *  blank, not all digits, zero, or over the ceiling. */
fun parseAmount(text: String): Int? =
    text.trim().takeIf { it.isNotEmpty() && it.all(Char::isDigit) && it.length <= 9 }
        ?.toIntOrNull()
        ?.takeIf { it in 1..MAX_AMOUNT }

/** The app's field policy in one place: ASCII digits only, leading zeros
 *  stripped, and anything over the ceiling discarded (keeping [previous]).
 *  An empty result clears the field. Accepts the whole string at once so
 *  pasting a long digit run is checked as a whole. */
fun normalizedAmountText(text: String, previous: String): String {
    // Only ASCII digits survive, and stripping leading zeros turns "007" into "7".
    val stripped = text.filter { it in '0'..'9' }.trimStart('0')
    // No digits, or only zeros, clears the field, since zero is never a valid amount.
    if (stripped.isEmpty()) return ""
    // 9+ digits could be over the ceiling, so decide with an exact parse
    // (String.toLongOrNull from digits only is always non-negative).
    val fits = stripped.take(10).toLongOrNull()?.let { it <= MAX_AMOUNT } == true
    // An over-ceiling paste such as "100000001" leaves the field at previous rather than
    // truncating it.
    return if (fits) stripped else previous
}

/** The advertised type ([ShareOffer.shareType]); a missing offer or type
 *  reads as `shareOnly`. */
val ShareOffer?.type: String
    get() = this?.shareType ?: "shareOnly"

/** The sale price ([ShareOffer.price]), honored only for a game actually
 *  advertised for sale (`shareOrSell` or `sellOnly`); null otherwise. */
val ShareOffer?.salePrice: Int?
    get() = this?.takeIf {
        it.shareType == "shareOrSell" ||
            it.shareType == "sellOnly"
    }?.price

/**
 * What switching the offer to the [target] type amounts to — derived from the
 * current offer and nothing else. [hasCurrency] tells whether a price can be
 * set at all.
 */
fun termsChange(
    current: ShareOffer?,
    target: String,
    hasCurrency: Boolean,
): TermsChange {
    // This is null for a `shareOnly` offer even when it stores a price, so such a price never
    // counts as set.
    val price = current.salePrice
    // A sale type needs a price before the change counts as saved — only
    // `shareOnly` is complete without one.
    if (target == current.type &&
        (target == "shareOnly" || price != null)
    ) {
        return TermsChange.Unchanged
    }
    if (target == "shareOnly") return TermsChange.Save(ShareOffer(shareType = "shareOnly", price = null))
    if (!hasCurrency) return TermsChange.NeedsLocation
    // Reuse the price already on file; only a first-time set asks the
    // user to type one.
    return if (price != null) {
        // Reached only when switching between the two sale types, and the honored price carries
        // over.
        TermsChange.Save(ShareOffer(shareType = target, price = price))
    } else {
        // The prefill is the raw stored price, so a price left on a `shareOnly` offer is offered
        // for editing.
        TermsChange.AskPrice(target, current?.price)
    }
}

/** The advertised price as a tag, or null when the game isn't for sale
 *  ([salePrice]). */
fun priceTag(offer: ShareOffer?, currencyCode: String?): PriceTag? =
    offer.salePrice?.let {
        PriceTag(it, currencyCode, orExchange = offer?.shareType == "shareOrSell")
    }

/**
 * How a shopper acquires a game under [offer]: a proposal when it isn't for
 * sale, a purchase when it's `sellOnly`, otherwise an ask — unless the
 * shopper has nothing to offer ([canOffer]).
 */
fun acquireRoute(offer: ShareOffer?, canOffer: Boolean): Acquire = when {
    // Covers a missing offer and a `shareOnly` one alike.
    offer.salePrice == null -> Acquire.PROPOSE
    offer?.shareType == "sellOnly" -> Acquire.BUY
    // Only `shareOrSell` gets here, because `sellOnly` buys even when the shopper can offer
    // nothing.
    !canOffer -> Acquire.BUY_NOTHING_TO_OFFER
    else -> Acquire.ASK
}

/**
 * The top-up that evens out two listed prices: unknown unless both are listed
 * in the same currency, equal when they match, otherwise the difference paid
 * by the proposer (requested is dearer) or the recipient.
 */
fun suggestedTopUp(offered: Listed?, requested: Listed?): TopUpSuggestion {
    // Two null currency codes compare equal, so they still produce a suggestion.
    if (offered == null || requested == null || offered.currencyCode != requested.currencyCode) {
        return TopUpSuggestion.Unknown
    }
    // For example, requested 30 and offered 20 give a difference of 10, paid by the proposer.
    val difference = requested.amount - offered.amount
    if (difference == 0) return TopUpSuggestion.Equal
    val payer = if (difference > 0) "proposer" else "recipient"
    return TopUpSuggestion.Amount(TopUp(abs(difference), offered.currencyCode, payer))
}

/**
 * The two sides of a purchase for display: the price first when [me] is the
 * proposer, the requested game's title first otherwise. [unknown] stands in
 * for a missing title or price.
 */
fun purchaseSides(
    exchange: ApiExchange,
    me: String,
    price: String?,
    unknown: String,
): Pair<String, String> {
    val title = exchange.requestedGameTitle ?: unknown
    val priceText = price ?: unknown
    return if (exchange.proposerId == me) priceText to title else title to priceText
}

/**
 * Ids of games that every nearby owner sharing them offers `sellOnly`.
 * A game with any nearby owner missing from [owners] is left out, as is one
 * that no nearby owner shares.
 */
fun sellOnlyGameIds(
    games: List<ApiGame>,
    owners: Map<String, ApiPublicProfile>,
): Set<String> = games.filter { game ->
    val nearby = game.nearbyOwnerIds.map { owners[it] ?: return@filter false }
    // Nearby owners who don't share the game have no say in it.
    val deciders = nearby.filter { game.id in it.gamesWith(GameStatus.SHARED) }
    // The emptiness check is needed because all on an empty list is true.
    deciders.isNotEmpty() && deciders.all {
        // An owner with no offer for the game counts as not `sellOnly`.
        it.shareOffers[game.id]?.shareType == "sellOnly"
    }
}.map { it.id }.toSet()
