/*
 * Maps the three nearby-list toggles to fixed keys and loads or saves them together as one
 * snapshot through a replaceable store.
 */
package app.galvaza.data

import android.content.Context

/** Nearby-list filters that persist between sessions. */
object NearbyFilters {
    const val ONLY_MY_CONSOLES = "filters.nearby.hideUnavailableConsoles"
    const val SHOW_WISHLISTED = "filters.nearby.showWishlisted"
    const val SHOW_SELL_ONLY = "filters.nearby.showSellOnly"

    /**
     * Starts as an in-memory store until init swaps in the context-backed one.
     */
    var store: FilterStore = MemoryFilterStore()

    fun init(context: Context) {
        store = PrefsFilterStore(context)
    }

    /**
     * A key that was never written reads as null, so that toggle loads as false.
     */
    fun load(): NearbyFilterValues = NearbyFilterValues(
        store.read(ONLY_MY_CONSOLES) ?: false,
        store.read(SHOW_WISHLISTED) ?: false,
        store.read(SHOW_SELL_ONLY) ?: false,
    )

    fun save(values: NearbyFilterValues) {
        store.write(ONLY_MY_CONSOLES, values.onlyMyConsoles)
        store.write(SHOW_WISHLISTED, values.showWishlisted)
        store.write(SHOW_SELL_ONLY, values.showSellOnly)
    }

    fun clear() = store.clear()
}
