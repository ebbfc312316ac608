/*
 * Loads one game and its nearby owners once, when the view model is created, and publishes the
 * result through a read-only state flow. A failure ends loading and sets a message resource
 * instead of data.
 */
package app.galvaza.ui.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OwnersViewModel(private val gameId: String) : ViewModel() {
    private val _state = MutableStateFlow(OwnersUiState())
    val state: StateFlow<OwnersUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                // Only the first returned game is used; when none comes back, game stays null and
                // the owner list is empty.
                val game = Session.api.games(listOf(gameId)).firstOrNull()
                val myId = Session.profile.value?.id
                // Nearby owners of the game, excluding myself
                val owners = game?.let {
                    Session.api.users(it.nearbyOwnerIds.filter { uid -> uid != myId })
                } ?: emptyList()
                _state.update { it.copy(loading = false, game = game, owners = owners) }
            } catch (e: Exception) {
                // Any exception leaves game and owners at their initial empty values.
                _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
            }
        }
    }
}
