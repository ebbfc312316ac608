/*
 * Describes a game as a serializable record in which only igdbId, platformId and name are
 * required.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * When decoding, absent optional fields become null and an absent rating becomes zero.
 */
@Serializable
data class GameCreate(
    val igdbId: Int,
    val platformId: String,
    val name: String,
    val coverUrl: String? = null,
    val coverUrlBig: String? = null,
    val releaseYear: String? = null,
    val rating: Int = 0,
    val summary: String? = null,
)
