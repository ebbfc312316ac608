package app.galvaza.ui.nearby

// Default content type of the first lazy items() list: none.
object NearbyGameNullContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every item falls into the same content-type group.
     */
    @Suppress("UNUSED_PARAMETER") // required by the function type.
    override operator fun invoke(item: Any?): Nothing? = null
}
