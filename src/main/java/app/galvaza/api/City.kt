/*
 * Serializable record tying a city id and name to a country code.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class City(
    val id: String,
    val countryCode: String,
    val name: String,
)
