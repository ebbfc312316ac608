package app.galvaza.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of a live username availability check. */
@Serializable
@SerialName("app.galvaza.api.ApiClient.usernameAvailability.Response")
data class UsernameAvailabilityResponse(
    val available: Boolean,
    val reason: String? = null,
)
