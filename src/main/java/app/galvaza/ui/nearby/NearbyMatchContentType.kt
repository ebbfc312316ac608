/*
 * Maps a list position to the content type of the NearbyMatch at that index.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.NearbyMatch

internal class NearbyMatchContentType(
    private val contentType: (NearbyMatch) -> Any?,
    private val items: List<NearbyMatch>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
