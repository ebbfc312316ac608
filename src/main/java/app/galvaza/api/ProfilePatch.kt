package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * Partial profile update. Every property is nullable and defaults to null.
 * `location` is sent as one block with all four fields required.
 */
@Serializable
data class ProfilePatch(
    val username: String? = null,
    val displayName: String? = null,
    val location: Location? = null,
    val publicProfile: Boolean? = null,
    val publicWishlist: Boolean? = null,
    val timeZone: String? = null,
    val newGamesAlerts: String? = null,
    val consoles: List<String>? = null,
) {
    /**
     * With no defaults, decoding fails if any field is missing, so changing only the city means
     * resending the other three values.
     */
    @Serializable
    data class Location(
        val countryCode: String,
        val city: String,
        val visibleLocation: String,
        val currencyCode: String,
    )
}
