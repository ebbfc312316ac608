/*
 * Models a buy flow as one of five states. Its factory checks, in order, seller and game presence,
 * shared status, sale price and ownership.
 */
package app.galvaza.ui.sales

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.ui.nearby.alreadyHas

sealed interface BuyState {
    data object Loading : BuyState

    data object NotForSale : BuyState

    data object AlreadyOwned : BuyState

    data class Ready(
        val game: ApiGame,

        val price: Int,

        val currencyCode: String?,

        val sellerName: String,
    ) : BuyState

    data object Failed : BuyState

    companion object {

        /**
         * Returns the first state that matches. Loading and Failed are never produced here.
         */
        fun of(seller: ApiPublicProfile?, game: ApiGame?, me: ApiProfile?): BuyState {
            if (seller == null || game == null) return NotForSale

            if (game.id !in seller.gamesWith(GameStatus.SHARED)) return NotForSale
            val offer: ShareOffer? = seller.shareOffers[game.id]
            val price = offer.salePrice ?: return NotForSale

            // Ownership is checked only after a price exists, so an owned game that is not for
            // sale yields NotForSale. A null viewer skips this check.
            if (me != null && me.alreadyHas(game)) return AlreadyOwned
            return Ready(game = game, price = price, currencyCode = seller.currencyCode, sellerName = seller.name)
        }
    }
}
