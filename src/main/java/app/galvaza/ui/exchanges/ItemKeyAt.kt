/*
 * Turns a per-exchange key function into an index-based lookup over items.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

private class ItemKeyAt(
    private val key: (ApiExchange) -> Any,
    private val items: List<ApiExchange>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
