package app.galvaza.ui.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.api.NewGameLists
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.data.NewGamesBell
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The list is marked seen as soon as it loads, so the bell is cleared
 * without waiting for the screen to be opened.
 */
class NewGamesViewModel(
    private val load: suspend () -> NewGameLists = { Session.api.newGames() },
    private val markSeen: (Instant?) -> Unit = { seen ->
        if (seen != null) NewGamesBell.markSeen(seen) else NewGamesBell.markSeen()
    },
) : ViewModel() {

    private val _state = MutableStateFlow(NewGamesUiState())
    val state: StateFlow<NewGamesUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // The spinner only shows on the first load; a refresh keeps the old lists visible and
        // clears any earlier error.
        _state.update { it.copy(loading = it.lists == null, errorRes = null) }
        viewModelScope.launch {
            try {
                val lists = load()
                (lists.games + lists.otherConsoleGames).forEach { Session.remember(it.game) }
                _state.update { it.copy(lists = lists, loading = false) }
                // Runs only after a successful load. With no parseable arrival the time is null,
                // so the argument-less markSeen is used.
                markSeen(latestArrival(lists))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Earlier lists are kept, so a failed refresh shows the message over the old
                // content.
                _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
            }
        }
    }

    fun select(filter: NewGamesFilter) {
        _state.update { it.copy(filter = filter) }
    }

    fun messageShown() {
        _state.update { it.copy(errorRes = null) }
    }

    fun showOtherConsoles() {
        _state.update { it.copy(showsOtherConsoles = true) }
    }
}

/**
 * Newest arrival across the games and other-console games; null when there is
 * none or it is only the [Instant.EPOCH] placeholder.
 */
internal fun latestArrival(lists: NewGameLists): Instant? {
    // Empty lists give null here; EPOCH is dropped only after taking the max, so it yields null
    // only when no game has a later arrival.
    val latest = (lists.games + lists.otherConsoleGames).maxOfOrNull { NewGamesUiState.arrival(it) }
    return latest?.takeUnless { it == Instant.EPOCH }
}
