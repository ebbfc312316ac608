/*
 * Pairs a buy state with send-progress flags and an optional error resource id.
 */
package app.galvaza.ui.sales

data class BuyUiState(

    val state: BuyState = BuyState.Loading,

    val sending: Boolean = false,

    val sent: Boolean = false,

    val errorRes: Int? = null,
)
