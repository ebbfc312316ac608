/*
 * Serializable batch of chat messages with an optional revision; absent fields default to an empty
 * list and null.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponse(
    val messages: List<ChatMessage> = emptyList(),
    val revision: String? = null,
)
