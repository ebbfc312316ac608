/*
 * Builds the body for each incoming exchange: the index picks an exchange from items, and
 * ExchangeCard renders it with the current UI state.
 */
package app.galvaza.ui.exchanges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.galvaza.api.ApiExchange

fun incomingItemContent(
    items: List<ApiExchange>,
    onUser: (String) -> Unit,
    stateDelegate: State<ExchangesUiState>,
    vm: ExchangesViewModel,
    held: Set<String>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val exchange = items[i]
    ExchangeCard(
        exchange,
        stateDelegate.value,
        onUser
    ) {
        // ExchangeControls gets the State itself, not its value, along with held and the view
        // model.
        ExchangeControls(
            exchange,
            vm,
            held,
            stateDelegate
        )
    }
}
