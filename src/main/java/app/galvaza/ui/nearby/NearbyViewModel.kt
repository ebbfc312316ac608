/*
 * Holds the nearby screen's state in one StateFlow. The three filter flags start from
 * NearbyFilters.load(), and every toggle writes them back, while the search query lives only in
 * memory. refresh() runs on creation and, through Session.api, loads nearby users' shared games,
 * nearby matches and the remaining users, cancelling any load still running. toggleWishlist()
 * records kept tiles in keptWishlisted, which each refresh empties. Errors go to errorRes until
 * messageShown() clears it.
 */
package app.galvaza.ui.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.data.NearbyFilterValues
import app.galvaza.data.NearbyFilters
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.ui.library.GameActions

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch

class NearbyViewModel : ViewModel() {
    private val _state = MutableStateFlow(
        NearbyFilters.load().let { values ->
            NearbyUiState(
                onlyMyConsoles = values.onlyMyConsoles,
                showWishlisted = values.showWishlisted,
                showSellOnly = values.showSellOnly
            )
        }
    )
    val state: StateFlow<NearbyUiState> = _state.asStateFlow()
    /**
     * Handle of the current load. refresh() cancels it before starting another, so an older,
     * slower load cannot overwrite newer results.
     */
    private var loading: Job? = null

    init { refresh() }

    fun onQuery(value: String) { _state.update { it.copy(query = value) } }

    /** Each nearby filter flips independently and is persisted into [NearbyFilters]. */
    fun toggleOnlyMyConsoles() = updateFilters { it.copy(onlyMyConsoles = !it.onlyMyConsoles) }
    fun toggleShowSellOnly() = updateFilters { it.copy(showSellOnly = !it.showSellOnly) }
    fun toggleShowWishlisted() = updateFilters { it.copy(showWishlisted = !it.showWishlisted) }

    private fun updateFilters(change: (NearbyUiState) -> NearbyUiState) {
        // updateAndGet returns the state this change produced, so the saved flags match exactly
        // what was published.
        val next = _state.updateAndGet(change)
        NearbyFilters.save(
            NearbyFilterValues(next.onlyMyConsoles, next.showWishlisted, next.showSellOnly)
        )
    }

    /** Drops the kept wishlisted tiles from the list. */
    fun forgetKeptWishlisted() = _state.update { it.copy(keptWishlisted = emptySet()) }

    /** Clear every nearby filter and the search text. */
    fun resetFilters() = updateFilters {
        // query is not part of NearbyFilterValues, so clearing it is not persisted; only the three
        // flags are saved as false.
        it.copy(query = "", onlyMyConsoles = false, showSellOnly = false, showWishlisted = false)
    }

    fun refresh() {
        // A fresh load starts the kept set over.
        forgetKeptWishlisted()
        loading?.cancel()
        // The flags are reset inside the coroutine, so a load that fails or is replaced still
        // starts from a cleared error.
        loading = viewModelScope.launch {
            _state.update { it.copy(loading = true, loadFailedRes = null, errorRes = null) }
            try {
                val me = Session.profile.value
                // Leave the caller out of the nearby listing.
                val nearbyIds = Session.api.nearbyUserIds().filter { it != me?.id }
                // The shared-games request is skipped when nobody is nearby.
                val games = if (nearbyIds.isEmpty()) emptyList()
                else Session.api.gamesShared(nearbyIds)
                games.forEach { Session.remember(it) }
                val matches = Session.api.nearbyMatches()
                val known = matches.mapTo(hashSetOf()) { it.user.id }
                // Only users without a match are fetched. For example, nearby ids [1, 2, 3] with a
                // match for user 2 request users [1, 3].
                val users = Session.api.users(nearbyIds.filterNot(known::contains))
                _state.update {
                    it.copy(
                        games = games.sortedBy { game -> game.name.lowercase() },
                        matches = matches,
                        users = users,
                        loading = false
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancellation by a newer refresh, or by the cleared scope, is
                // not reported as a load failure.
                throw error
            } catch (error: Exception) {
                _state.update {
                    // loadFailedRes stays until the next load, while errorRes is cleared by
                    // messageShown.
                    it.copy(loading = false, loadFailedRes = error.messageRes(), errorRes = error.messageRes())
                }
            }
        }
    }

    fun visibleGames(state: NearbyUiState, profile: ApiProfile?): List<ApiGame> =
        visibleNearbyGames(state, profile)

    /** Removes the game from the wishlist if it is there, otherwise keeps its tile
     *  in the list and adds it to the wishlist. */
    fun toggleWishlist(game: ApiGame) {
        viewModelScope.launch {
            try {
                // Without a signed-in profile, the toggle does nothing and sets no error.
                val me = Session.profile.value ?: return@launch
                if (me.gamesWith(GameStatus.WISHLISTED).contains(game.id)) {
                    GameActions.remove(game.id)
                } else {
                    // The id is kept before the network call. If setStatus throws, it stays kept
                    // and only errorRes is set.
                    _state.update { it.copy(keptWishlisted = it.keptWishlisted + game.id) }
                    GameActions.setStatus(game, GameStatus.WISHLISTED)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(errorRes = error.messageRes()) }
            }
        }
    }

    /**
     * Clears only the one-shot error; loadFailedRes remains until the next refresh.
     */
    fun messageShown() = _state.update { it.copy(errorRes = null) }
}
