/*
 * A callback that only stores its exchange in confirmCancel. It does not cancel anything itself
 * and leaves that to whatever reads the state.
 */
package app.galvaza.ui.exchanges

import androidx.compose.runtime.MutableState
import app.galvaza.api.ApiExchange

/**
 * Opens the cancel confirmation.
 */
private class OpenCancelConfirmation(
    private val exchange: ApiExchange,
    private val confirmCancel: MutableState<ApiExchange?>,
) : () -> Unit {
    override fun invoke() {
        confirmCancel.value = exchange
    }
}
