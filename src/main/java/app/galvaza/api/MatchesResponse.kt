package app.galvaza.api

import kotlinx.serialization.Serializable

/** The nearby exchange matches. */
@Serializable
data class MatchesResponse(val matches: List<NearbyMatch> = emptyList())
