package app.galvaza.ui.nearby

// Default content type of the second lazy items() list: none.
object NullItemKeyB : (Any?) -> Nothing? {
    /**
     * Same as NullItemKey, kept as a separate object for the second list.
     */
    @Suppress("UNUSED_PARAMETER") // required by the function type.
    override operator fun invoke(item: Any?): Nothing? = null
}
