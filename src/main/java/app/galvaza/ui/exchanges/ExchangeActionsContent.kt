/*
 * Lays out the actions for an agreed exchange: a label and chat button, a divider, then a wrap-up
 * label with confirm and cancel buttons. Each label picks its purchase or plain wording from
 * isPurchase. Confirming calls the view model at once, while cancelling only stores the exchange
 * in confirmCancel for whatever reads that state.
 */
package app.galvaza.ui.exchanges

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.ui.ColorButton
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.successColor

/** The primary actions for an agreed exchange: chat, confirm success, or cancel. */
@Composable
internal fun ExchangeActionsContent(
    exchange: ApiExchange,
    vm: ExchangesViewModel,
    state: State<ExchangesUiState>,
    confirmCancel: MutableState<ApiExchange?>,
) {
    // This is read during composition, so when the exchange id enters or leaves the busy set, all
    // three buttons are disabled or enabled together.
    val busy = exchange.id in state.value.busy
    val isPurchase = exchange.isPurchase
    Text(
        s(if (isPurchase) R.string.exchanges_agree_purchase else R.string.exchanges_agree),
        color = softText, style = MaterialTheme.typography.labelMedium,
    )
    PrimaryButton(s(R.string.exchanges_open_chat), onClick = { vm.openChat(exchange) }, enabled = !busy)

    HorizontalDivider(Modifier.padding(vertical = 8.dp))
    Text(
        s(if (isPurchase) R.string.exchanges_wrap_up_purchase else R.string.exchanges_wrap_up),
        color = softText, style = MaterialTheme.typography.labelMedium,
    )
    // Once the current user has confirmed, waiting text replaces the success button, so that user
    // cannot confirm again from here. The cancel button below still shows either way.
    if (exchange.confirmedBy(state.value.me)) {
        Text(
            s(if (isPurchase) R.string.exchanges_waiting_confirm_purchase else R.string.exchanges_waiting_confirm),
            color = softText, style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(vertical = 8.dp),
        )
    } else {
        ColorButton(
            s(if (isPurchase) R.string.exchanges_successful_purchase else R.string.exchanges_successful),
            successColor,
            onClick = { vm.confirm(exchange) },
            modifier = Modifier.padding(top = 8.dp),
            enabled = !busy,
        )
    }
    // Shown whether or not the user has confirmed. It sets confirmCancel instead of calling the
    // view model.
    ColorButton(
        s(if (isPurchase) R.string.exchanges_purchase_did_not_happen else R.string.exchanges_did_not_happen),
        failureColor,
        onClick = { confirmCancel.value = exchange },
        modifier = Modifier.padding(top = 8.dp),
        enabled = !busy,
    )
}
