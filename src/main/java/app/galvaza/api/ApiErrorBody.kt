package app.galvaza.api

import kotlinx.serialization.Serializable

/** The body of an error reply: the server's error code. */
@Serializable
data class ApiErrorBody(val error: String? = null)
