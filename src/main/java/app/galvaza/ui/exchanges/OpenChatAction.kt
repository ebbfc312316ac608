package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

/** Opens the chat about the exchange. */
private class OpenChatAction(
    private val vm: ExchangesViewModel,
    private val exchange: ApiExchange,
) : () -> Unit {
    /**
     * Uses the exchange captured at construction, not one picked at click time.
     */
    override fun invoke() = vm.openChat(exchange)
}
