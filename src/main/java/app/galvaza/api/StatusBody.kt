package app.galvaza.api

import kotlinx.serialization.Serializable

/** Body carrying a single status value. */
@Serializable
data class StatusBody(val status: String)
