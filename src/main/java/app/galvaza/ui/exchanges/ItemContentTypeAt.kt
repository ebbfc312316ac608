/*
 * Turns a per-exchange content type function into an index-based one that looks up items[index].
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

private class ItemContentTypeAt(
    private val contentType: (ApiExchange) -> Any?,
    private val items: List<ApiExchange>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
