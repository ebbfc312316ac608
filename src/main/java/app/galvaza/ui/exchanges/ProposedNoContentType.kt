package app.galvaza.ui.exchanges

// Default content type: no type for any item.
object ProposedNoContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every input, null included, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
