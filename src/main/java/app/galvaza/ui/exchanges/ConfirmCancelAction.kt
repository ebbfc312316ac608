package app.galvaza.ui.exchanges

import androidx.compose.runtime.MutableState
import app.galvaza.api.ApiExchange

/** Stages this exchange in the cancel confirmation state. */
internal class ConfirmCancelAction(
    private val exchange: ApiExchange,
    private val confirmCancel: MutableState<ApiExchange?>,
) : () -> Unit {
    /**
     * Only sets the state; no cancel request is sent from here.
     */
    override fun invoke() {
        confirmCancel.value = exchange
    }
}
