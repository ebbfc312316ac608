/*
 * Maps an index to the key of the item there; out-of-range indexes throw.
 */
package app.galvaza.ui.exchanges

private class ChatScreenKeyedItems<P, C>(
    private val key: (P) -> C,
    private val items: List<P>,
) : (Int) -> C where P : Any?, C : Any? {
    override fun invoke(index: Int): C = key(items[index])
}
