/*
 * Maps a list index to the key that key gives the exchange there.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

class ProposedItemKey(
    private val key: (ApiExchange) -> Any,
    private val items: List<ApiExchange>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
