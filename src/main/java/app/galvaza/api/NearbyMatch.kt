package app.galvaza.api

import kotlinx.serialization.Serializable

/** A nearby member, with the games they share and the games they want. */
@Serializable
data class NearbyMatch(
    val user: ApiPublicProfile,
    val theyShare: List<ApiGame> = emptyList(),
    val theyWant: List<ApiGame> = emptyList(),
)
