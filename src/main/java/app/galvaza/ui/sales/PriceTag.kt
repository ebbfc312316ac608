package app.galvaza.ui.sales

/**
 * A game's advertised sale price: [amount] in [currencyCode].
 */
data class PriceTag(
    val amount: Int,
    val currencyCode: String?,
    /** `shareOrSell` rather than `sellOnly`: the game is also open to an
     *  exchange. */
    val orExchange: Boolean,
)
