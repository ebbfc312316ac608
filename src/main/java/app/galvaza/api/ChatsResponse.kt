package app.galvaza.api

import kotlinx.serialization.Serializable

/** The caller's chats. */
@Serializable
data class ChatsResponse(val chats: List<ChatSummary> = emptyList())
