package app.galvaza.api

import kotlinx.serialization.Serializable

/** A list of public profiles. */
@Serializable
data class UsersResponse(val users: List<ApiPublicProfile> = emptyList())
