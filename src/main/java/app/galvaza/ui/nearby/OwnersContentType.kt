/*
 * Maps a list position to the content type of the owner profile at that index.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiPublicProfile

internal class OwnersContentType(
    private val contentType: (ApiPublicProfile) -> Any?,
    private val items: List<ApiPublicProfile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
