package app.galvaza.ui.exchanges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galvaza.api.ApiExchange

/**
 * Unlike incomingItemContent, no view model is passed; the confirm body receives the State and
 * MutableState themselves, not their values.
 */
fun proposedItemContent(
    items: List<ApiExchange>,
    onUser: (String) -> Unit,
    stateDelegate: State<ExchangesUiState>,
    confirmCancelDelegate: MutableState<ApiExchange?>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val exchange = items[i]
    ExchangeCard(
        exchange,
        stateDelegate.value,
        onUser
    ) {
        ExchangeWaitingContent(
            exchange,
            stateDelegate,
            confirmCancelDelegate
        )
    }
}
