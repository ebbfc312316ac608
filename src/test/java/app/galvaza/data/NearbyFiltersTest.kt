/*
 * Checks that NearbyFilters keeps its three flags in the app's shared preferences across init,
 * save, load and clear, starting and ending with all of them false.
 */
package app.galvaza.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NearbyFiltersTest {
    @Test
    fun `filters persist in shared preferences and clear back to the defaults`() {
        val context = RuntimeEnvironment.getApplication()
        NearbyFilters.init(context)
        assertEquals(NearbyFilterValues(false, false, false), NearbyFilters.load())
        // Two flags set and the middle one left false, so a load that swapped or dropped fields
        // would fail.
        NearbyFilters.save(NearbyFilterValues(onlyMyConsoles = true, showWishlisted = false, showSellOnly = true))
        // A new store over the same preferences, as after a restart, reads what was saved.
        NearbyFilters.init(context)
        assertEquals(NearbyFilterValues(true, false, true), NearbyFilters.load())
        NearbyFilters.clear()
        assertEquals(NearbyFilterValues(false, false, false), NearbyFilters.load())
    }
}
