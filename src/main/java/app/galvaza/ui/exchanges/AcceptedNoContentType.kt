package app.galvaza.ui.exchanges

// Default content type: no type for any item.
object AcceptedNoContentType : (Any?) -> Nothing? {
    /**
     * Whatever item is passed, including null, the result is always null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
