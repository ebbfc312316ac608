package app.galvaza.ui.nearby

// Default content type of the second lazy items() list: none.
object ProposeGameNullContentType : (Any?) -> Nothing? {
    /**
     * Same as NearbyGameNullContentType, kept as a separate object for the second list.
     */
    @Suppress("UNUSED_PARAMETER") // required by the function type.
    override operator fun invoke(item: Any?): Nothing? = null
}
