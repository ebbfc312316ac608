/*
 * Maps an index into items to the key of the exchange at that index.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

class IncomingItemKey(
    private val key: (ApiExchange) -> Any,
    private val items: List<ApiExchange>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
