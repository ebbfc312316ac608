/*
 * Wraps a view model and an exchange into a no-argument callback that calls confirm on that
 * exchange.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

/** Confirms an exchange as successful. */
private class ConfirmExchangeAction(
    private val vm: ExchangesViewModel,
    private val exchange: ApiExchange,
) : () -> Unit {
    override fun invoke() = vm.confirm(exchange)
}
