package app.galvaza.ui.exchanges

// Default content type: no type for any item.
object NoContentType5 : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every input, null included, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
