package app.galvaza.ui.exchanges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galvaza.api.ApiExchange

/**
 * Gives the full body the view model plus the live State and the pending-cancel
 * MutableState, not snapshots; i must index items.
 */
fun acceptedItemContent(
    items: List<ApiExchange>,
    onUser: (String) -> Unit,
    stateDelegate: State<ExchangesUiState>,
    vm: ExchangesViewModel,
    confirmCancelDelegate: MutableState<ApiExchange?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val exchange = items[i]
    ExchangeCard(
        exchange,
        stateDelegate.value,
        onUser
    ) {
        ExchangeActionsContent(
            exchange,
            vm,
            stateDelegate,
            confirmCancelDelegate
        )
    }
}
