/*
 * Maps a list position to the content type of the ApiPublicProfile at that index.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiPublicProfile

internal class NearbyProfileContentType(
    private val contentType: (ApiPublicProfile) -> Any?,
    private val items: List<ApiPublicProfile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
