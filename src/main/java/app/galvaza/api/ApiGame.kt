/*
 * Defines a serializable game record whose optional fields fall back to zero, null or empty lists
 * when absent from input.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * Only id, platformId and name lack defaults, so decoding input without any of them fails.
 */
@Serializable
data class ApiGame(
    val id: String,
    val igdbId: Int = 0,
    val platformId: String,
    val name: String,
    val coverUrl: String? = null,
    val coverUrlBig: String? = null,
    val releaseYear: String? = null,
    val summary: String? = null,
    val nearbyOwnerIds: List<String> = emptyList(),
    val nearbyWishlisterIds: List<String> = emptyList(),
)
