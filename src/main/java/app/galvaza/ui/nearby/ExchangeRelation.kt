package app.galvaza.ui.nearby

/**
 * How a nearby user's games relate to yours.
 *
 * - [TheyWantYours]
 * - [TheyHaveYourWishlisted]
 * - [Match] — the matching games counted by which of your lists each came from
 *   ([fromMyWishlist] and [fromMyShared]).
 */
sealed interface ExchangeRelation {
    /**
     * Since the interface is sealed, a when over these three cases needs no else branch.
     */
    data object TheyWantYours : ExchangeRelation

    data object TheyHaveYourWishlisted : ExchangeRelation

    data class Match(val fromMyWishlist: Int, val fromMyShared: Int) : ExchangeRelation
}
