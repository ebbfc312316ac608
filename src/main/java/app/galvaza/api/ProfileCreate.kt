/*
 * Serializable profile-creation body; username may be null but, lacking a default, must be
 * present.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ProfileCreate(
    val username: String?
)
