package app.galvaza.ui.exchanges

// Default content type: no type for any item.
object CompletedNoContentType : (Any?) -> Nothing? {
    /**
     * The item is never inspected, so every call returns null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
