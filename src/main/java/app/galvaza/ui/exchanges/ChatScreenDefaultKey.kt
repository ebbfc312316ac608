/*
 * Key function that returns null for every item, since Void? admits no other value.
 */
package app.galvaza.ui.exchanges

private object ChatScreenDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
