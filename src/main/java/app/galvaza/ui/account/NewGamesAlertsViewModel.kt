package app.galvaza.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.api.ProfilePatch
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the new-games-alert setting: saves a choice as soon as it's selected, through [Session].
 * Seeded from the loaded profile, then rolled back with a message if the save fails.
 */
class NewGamesAlertsViewModel(
    current: String? = Session.profile.value?.newGamesAlerts,
    private val save: suspend (NewGamesAlertMode) -> Unit = { mode ->
        Session.update { it.updateMe(ProfilePatch(null, null, null, null, null, null, mode.apiValue)) }
    },
) : ViewModel() {

    private val _state = MutableStateFlow(NewGamesAlertsUiState(NewGamesAlertMode.of(current)))
    val state: StateFlow<NewGamesAlertsUiState> = _state.asStateFlow()

    /** Latest-selection-wins: only commits this attempt's result if it's still the most recent tap. */
    private var generation = 0

    fun select(mode: NewGamesAlertMode) {
        // Captured before the optimistic update below; a failed save restores this value.
        val previous = _state.value.selected
        // Tapping the already selected mode saves nothing and leaves the generation unchanged.
        if (mode == previous) return
        _state.update { it.copy(selected = mode) }
        // A later tap makes this attempt stale, so its failure no longer rolls back the newer
        // choice.
        val attempt = ++generation
        viewModelScope.launch {
            try {
                save(mode)
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope is not treated as a failed save.
                throw e
            } catch (e: Exception) {
                if (attempt == generation) _state.update { it.copy(selected = previous, errorRes = e.messageRes()) }
            }
        }
    }

    fun messageShown() {
        _state.update { it.copy(errorRes = null) }
    }
}
