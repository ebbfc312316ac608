/*
 * Maps an index into items to the content type of the exchange at that index.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

class IncomingItemContentType(
    private val contentType: (ApiExchange) -> Any?,
    private val items: List<ApiExchange>,
) : (Int) -> Any? {
    /**
     * Fails for any i outside items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
