package app.galvaza.api

import kotlinx.serialization.Serializable

/** A list of user IDs; empty when the field is absent. */
@Serializable
data class UserIdsResponse(val userIds: List<String> = emptyList())
