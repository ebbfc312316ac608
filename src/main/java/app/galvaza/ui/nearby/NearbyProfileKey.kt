/*
 * Maps a list position to the key of the ApiPublicProfile at that index.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiPublicProfile

internal class NearbyProfileKey(
    private val key: (ApiPublicProfile) -> Any,
    private val items: List<ApiPublicProfile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
