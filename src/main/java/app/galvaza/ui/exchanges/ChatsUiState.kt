/*
 * State of a chat list screen: chat summaries, profiles keyed by string, loading true at first,
 * and errorRes null unless set.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.ChatSummary

data class ChatsUiState(
    val chats: List<ChatSummary> = emptyList(),
    val users: Map<String, ApiPublicProfile> = emptyMap(),
    val loading: Boolean = true,
    val errorRes: Int? = null,
)
