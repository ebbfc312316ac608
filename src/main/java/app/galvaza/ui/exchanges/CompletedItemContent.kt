package app.galvaza.ui.exchanges

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.galvaza.api.ApiExchange

/**
 * Only the exchange reaches ExchangeStatusText; reading stateDelegate.value here still recomposes
 * ExchangeCard on state change.
 */
fun completedItemContent(
    items: List<ApiExchange>,
    onUser: (String) -> Unit,
    stateDelegate: State<ExchangesUiState>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val exchange = items[i]
    ExchangeCard(
        exchange,
        stateDelegate.value,
        onUser
    ) {
        ExchangeStatusText(
            exchange
        )
    }
}
