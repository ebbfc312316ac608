package app.galvaza.ui.nearby

// Resolves the content type of the item at the given index.
class ItemContentTypeAt(
    private val contentType: (game: app.galvaza.api.ApiGame) -> Any?,
    private val items: List<app.galvaza.api.ApiGame>,
) : (Int) -> Any? {
    /**
     * A null from contentType means no type, and an out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
