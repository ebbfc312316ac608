/*
 * Maps a city's CityStats to one of two lines: BeFirst, or Active carrying both counts.
 */
package app.galvaza.ui.setup

import app.galvaza.api.CityStats

sealed interface CityStatsLine {
    data class BeFirst(val city: String) : CityStatsLine
    data class Active(val city: String, val users: Int, val exchanges: Int) : CityStatsLine

    companion object {
        /** Zero users / zero exchanges ⇒ "be first". */
        fun of(city: String, stats: CityStats): CityStatsLine = when {
            // Either zero is enough on its own, so 5 users with 0 exchanges still gives BeFirst.
            stats.userCount == 0 || stats.successfulExchangesCount == 0 -> BeFirst(city)
            else -> Active(city, stats.userCount, stats.successfulExchangesCount)
        }
    }
}
