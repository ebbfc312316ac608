package app.galvaza.ui.exchanges

/**
 * Top-up side of a counter-offer.
 */
sealed interface CounterTopUp {
    /** No top-up. */
    data object None : CounterTopUp

    /** Top-up of [amount] in [currencyCode] paid by you. */
    data class FromYou(val amount: Int, val currencyCode: String?) : CounterTopUp

    /** Top-up of [amount] in [currencyCode] paid to you. */
    data class ToYou(val amount: Int, val currencyCode: String?) : CounterTopUp
}
