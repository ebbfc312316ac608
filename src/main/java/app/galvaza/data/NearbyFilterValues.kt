/*
 * Snapshot of the three nearby-list toggles; each one defaults to off.
 */
package app.galvaza.data

data class NearbyFilterValues(
    val onlyMyConsoles: Boolean = false,
    val showWishlisted: Boolean = false,
    val showSellOnly: Boolean = false,
)
