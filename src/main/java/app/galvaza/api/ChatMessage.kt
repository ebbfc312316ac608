/*
 * Serializable chat message; sentAt may be omitted and then decodes as null.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val senderId: String,
    val text: String,
    val sentAt: String? = null,
)
