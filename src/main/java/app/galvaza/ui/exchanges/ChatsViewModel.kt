/*
 * Fetches the chat list and the profiles of each chat's other user, and publishes both as one
 * state the screen observes. Each load call launches on the view model scope. A failure at any
 * step turns loading off and sets an error resource instead.
 */
package app.galvaza.ui.exchanges

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatsViewModel : ViewModel() {

    private val _state = MutableStateFlow(ChatsUiState())
    val state: StateFlow<ChatsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            try {
                val chats = Session.api.chats()
                // One batch for the whole screen, never a call per row.
                val profiles = Session.api.users(chats.map { it.otherUserId })
                // Keyed by id so each row can look up its other user; if ids repeat, the last
                // profile wins.
                val byId = profiles.associateBy { it.id }
                _state.update {
                    it.copy(chats = chats, users = byId, loading = false, errorRes = null)
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
            }
        }
    }
}
