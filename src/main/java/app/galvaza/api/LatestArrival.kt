package app.galvaza.api

import kotlinx.serialization.Serializable

/** When a game last arrived among the new games; null when none has. */
@Serializable
data class LatestArrival(val latestArrivalAt: String? = null)
