package app.galvaza.ui.sales

/**
 * What the seller set for one copy: an amount and its currency code.
 */
data class Listed(val amount: Int, val currencyCode: String?)
