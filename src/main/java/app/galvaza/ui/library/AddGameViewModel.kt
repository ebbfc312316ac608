package app.galvaza.ui.library

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.GameStatus
import app.galvaza.api.IgdbSearchGame
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.model.Console

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Searches the catalogue and IGDB for games to add to the collection, imports IGDB
 * results, and performs the actions on a game (status, removal) through [GameActions].
 */
class AddGameViewModel : ViewModel() {
    private val _state = MutableStateFlow(AddGameUiState())
    val state: StateFlow<AddGameUiState> = _state.asStateFlow()

    private var searchJob: Job? = null
    private var adding: Job? = null

    fun onQuery(value: String) {
        _state.update { it.copy(query = value) }
        searchJob?.cancel()
        val q = value.trim()
        // Measured after trimming, so "a " counts as one character. Short queries clear both
        // result lists without a search, and the pending search was already cancelled above, so it
        // cannot refill them.
        if (q.length < 2) {
            _state.update { it.copy(catalogue = emptyList(), igdb = emptyList(), searching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(450) // don't hit the network on every keystroke
            // Clear the last query's IGDB results while the new query searches,
            // rather than sitting on stale hits.
            _state.update { it.copy(searching = true, igdb = emptyList()) }
            try {
                val ours = Session.api.searchGames(q)
                _state.update { it.copy(catalogue = ours) }
                // IGDB fallback: surface what the catalogue doesn't carry yet. Keyed on
                // (igdb_id, platform) so a game stays listed while any of its known
                // consoles is missing from the catalogue.
                val inCatalogue = ours.map { it.igdbId to it.platformId }.toSet()
                // Only consoles that Console.of recognises count. A game whose platforms are all
                // unrecognised is dropped. One on platforms 6 and 48, with only 6 in the
                // catalogue, stays listed for 48.
                val fallback = Session.api.searchIgdb(q).filter { game ->
                    game.platformIds.map { it.toString() }
                        .filter { Console.of(it) != null }
                        .any { (game.id to it) !in inCatalogue }
                }
                _state.update { it.copy(igdb = fallback) }
            } catch (e: CancellationException) {
                throw e // superseded by a new keystroke
            } catch (e: Exception) {
                // The catalogue results set above stay on screen if only the IGDB search fails.
                _state.update { it.copy(errorRes = e.messageRes()) }
            } finally {
                // This also runs when the search is cancelled, so a superseded search clears
                // loading.
                _state.update { it.copy(searching = false) }
            }
        }
    }

    /** Pop a catalogue result's detail sheet; already added, so nothing to import. */
    fun openCatalogueGame(game: ApiGame) = _state.update { it.copy(sheetFor = game) }

    /** A result's known consoles, without duplicates. */
    fun consolesOf(game: IgdbSearchGame): List<Console> =
        game.platformIds.mapNotNull { Console.of(it.toString()) }.distinct()

    /**
     * Tap an IGDB result: a single console imports straight, a multi-console game
     * defers the choice to [addFromIgdb]'s console picker.
     */
    fun openIgdbGame(game: IgdbSearchGame) {
        val choices = consolesOf(game)
        when {
            // No recognised console means nothing can be created, so only an error is shown.
            choices.isEmpty() ->
                _state.update { it.copy(errorRes = R.string.add_game_no_console) }
            choices.size == 1 -> addFromIgdb(game, choices.first())
            else -> _state.update { it.copy(pickConsoleFor = game) }
        }
    }

    /**
     * Create the game from an IGDB result on the given console, then, like any
     * other game, pop its detail sheet to act on (status, removal).
     */
    fun addFromIgdb(game: IgdbSearchGame, console: Console) {
        // The picker closes even when this call is ignored by the guard below.
        _state.update { it.copy(pickConsoleFor = null) }
        // A second import while one is still running is dropped rather than queued, so one tap
        // creates at most one game.
        if (adding?.isActive == true) return
        adding = viewModelScope.launch {
            try {
                val created = Session.api.createGame(game.toGameCreate(console.id))
                Session.remember(created)
                _state.update { it.copy(sheetFor = created) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    fun setStatus(game: ApiGame, status: GameStatus) =
        act(R.string.library_status_changed) { GameActions.setStatus(game, status) }

    fun remove(game: ApiGame) =
        act(R.string.library_game_removed) { GameActions.remove(game.id) }

    /** Close the game sheet, run an action on the game, then confirm it. */
    private fun act(@StringRes doneRes: Int, call: suspend () -> Unit) {
        // If the action fails, the sheet stays closed and only the error is reported.
        _state.update { it.copy(sheetFor = null) } // close the sheet first
        viewModelScope.launch {
            try {
                call()
                _state.update { it.copy(doneRes = doneRes) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    /** Close the game sheet and the console picker. */
    fun dismiss() = _state.update { it.copy(sheetFor = null, pickConsoleFor = null) }

    /**
     * Clears both the error and the confirmation, so neither is shown again.
     */
    fun messageShown() = _state.update { it.copy(errorRes = null, doneRes = null) }
}
