/*
 * State of one chat screen: the exchange, the other party's profile, the messages, the unsent
 * draft and status flags, held in an immutable data class.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.ChatMessage

/**
 * The defaults describe a screen that has not finished loading: loading is true, exchange and
 * other are null, and errorRes is null.
 */
data class ChatUiState(
    val me: String = "",
    val exchange: ApiExchange? = null,
    val other: ApiPublicProfile? = null,
    val messages: List<ChatMessage> = emptyList(),
    val draft: String = "",
    val sending: Boolean = false,
    val loading: Boolean = true,
    val closed: Boolean = false,
    val errorRes: Int? = null,
)
