/*
 * Serializable share offer whose type string decides its listed price and whether it is
 * exchangeable.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ShareOffer(
    val shareType: String = SHARE_ONLY,
    val price: Int? = null,
) {
    /**
     * Only shareOrSell exposes the price, so sellOnly with price 50 lists null.
     */
    val listedPrice: Int? get() = if (shareType == SHARE_OR_SELL) price else null
    /**
     * Unknown type strings also count as exchangeable.
     */
    val isExchangeable: Boolean get() = shareType != SELL_ONLY
    companion object {
        const val SHARE_ONLY = "shareOnly"
        const val SHARE_OR_SELL = "shareOrSell"
        const val SELL_ONLY = "sellOnly"
    }
}
