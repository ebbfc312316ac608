/*
 * Maps a list index to contentType applied to the exchange at that index.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

class ProposedItemContentType(
    private val contentType: (ApiExchange) -> Any?,
    private val items: List<ApiExchange>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
