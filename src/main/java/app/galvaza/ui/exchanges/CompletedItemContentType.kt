/*
 * Maps a list index to the content type of the exchange at that index.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

class CompletedItemContentType(
    private val contentType: (ApiExchange) -> Any?,
    private val items: List<ApiExchange>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
