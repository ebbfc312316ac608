/*
 * Shows a waiting message for an exchange still pending the other side. It also has a text button
 * that stores the exchange in confirmCancel, and that button is disabled while the exchange is
 * busy.
 */
package app.galvaza.ui.exchanges

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.ui.s
import app.galvaza.ui.softText

/** Waiting for the other party, with a button to cancel the exchange. */
@Composable
internal fun ExchangeWaitingContent(
    exchange: ApiExchange,
    state: State<ExchangesUiState>,
    confirmCancel: MutableState<ApiExchange?>,
) {
    // Falls back to an empty name when there is no other user id or that id is missing from the
    // users map. The non-purchase message is then shown with a blank name.
    val otherName = exchange.otherUserId(state.value.me)?.let { state.value.users[it]?.name } ?: ""
    Text(
        if (exchange.isPurchase) s(R.string.exchanges_waiting_seller)
        else s(R.string.exchanges_waiting_for, otherName),
        color = softText, style = MaterialTheme.typography.bodySmall,
    )
    TextButton(
        onClick = { confirmCancel.value = exchange },
        enabled = exchange.id !in state.value.busy,
    ) { CancelLabel(exchange) }
}
