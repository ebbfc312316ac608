/*
 * Content-type lambda that ignores the item and always returns null.
 */
package app.galvaza.ui.nearby

internal object NearbyNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
