/*
 * Holds two serializable city counters, each set to zero when absent from decoded input.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class CityStats(
    val userCount: Int = 0,
    val successfulExchangesCount: Int = 0,
)
