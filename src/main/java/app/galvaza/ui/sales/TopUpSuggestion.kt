/*
 * A top-up suggestion is one of three cases: a TopUp amount, Equal, or Unknown.
 */
package app.galvaza.ui.sales

sealed interface TopUpSuggestion {
    data class Amount(val topUp: TopUp) : TopUpSuggestion
    data object Equal : TopUpSuggestion
    data object Unknown : TopUpSuggestion
}
