package app.galvaza.api

import kotlinx.serialization.Serializable

/** A chat row: the exchange it belongs to, the other user, the last message and whether it is unread. */
@Serializable
data class ChatSummary(
    val exchangeId: String,
    val otherUserId: String,
    val lastMessageText: String? = null,
    val unread: Boolean = false,
)
