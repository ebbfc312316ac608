/*
 * Maps an index to its item's key, which must be non-null.
 */
package app.galvaza.ui.exchanges

private class ChatsKeyedItems<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any where T : Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
