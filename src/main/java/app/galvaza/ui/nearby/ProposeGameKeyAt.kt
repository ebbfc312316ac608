package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

// Resolves the key of the item at the given index, for the second list.
class ProposeGameKeyAt(
    private val keyProvider: (game: ApiGame) -> Any,
    private val items: List<ApiGame>,
) : (Int) -> Any {
    /**
     * Same as GameItemKeyAt, and index must be below items.size.
     */
    override operator fun invoke(index: Int): Any = keyProvider(items[index])
}
