package app.galvaza.api

import kotlinx.serialization.Serializable

/** The badge counts: incoming exchanges and unread chats. */
@Serializable
data class Markers(val incomingExchanges: Int = 0, val unreadChats: Int = 0)
