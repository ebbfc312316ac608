/*
 * Serializable payload carrying one required text string, with no default value.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class MessageBody(
    val text: String,
)
