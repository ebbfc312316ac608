package app.galvaza.ui.nearby

// Resolves the key of the item at the given index.
class GameItemKeyAt(
    private val keyProvider: (game: app.galvaza.api.ApiGame) -> Any,
    private val items: List<app.galvaza.api.ApiGame>,
) : (Int) -> Any {
    /**
     * Index must be below items.size, and returned keys must be unique within the list.
     */
    override operator fun invoke(index: Int): Any = keyProvider(items[index])
}
