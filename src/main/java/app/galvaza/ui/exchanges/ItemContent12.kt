package app.galvaza.ui.exchanges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galvaza.api.ApiExchange

/**
 * Gives the full body the view model plus the live State and the PendingConfirmCancel
 * MutableState, not snapshots; i must index items.
 */
fun itemContent12(
    items: List<ApiExchange>,
    onUser: (Long) -> Unit,
    stateDelegate: State<ExchangesUiState>,
    vm: ExchangesViewModel,
    confirmCancelDelegate: MutableState<PendingConfirmCancel?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val exchange = items[i]
    ExchangeCard(
        exchange,
        stateDelegate.value,
        onUser
    ) {
        ExchangeCardFull(
            exchange,
            vm,
            stateDelegate,
            confirmCancelDelegate
        )
    }
}
