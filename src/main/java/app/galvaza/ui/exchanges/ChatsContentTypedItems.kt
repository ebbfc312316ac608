/*
 * Maps an index to the content type of the item there; out-of-range indexes throw.
 */
package app.galvaza.ui.exchanges

private class ChatsContentTypedItems<Item, CT>(
    private val contentType: (Item) -> CT,
    private val items: List<Item>,
) : (Int) -> CT where Item : Any?, CT : Any? {
    override fun invoke(index: Int): CT = contentType(items[index])
}
