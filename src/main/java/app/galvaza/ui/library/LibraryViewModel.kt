package app.galvaza.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ShareOffer
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.ui.sales.TermsChange
import app.galvaza.ui.sales.termsChange
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Builds the message for pending share requests, or null when there are none. */
fun shareAskMessage(names: List<String>): ShareAskMessage? = when {
    // Several askers name only the first and count the rest: three names give "2".
    names.isEmpty() -> null
    names.size == 1 -> ShareAskMessage(R.string.push_share_ask, listOf(names[0]))
    else -> ShareAskMessage(
        R.string.push_share_ask_many,
        listOf(names[0], (names.size - 1).toString()),
    )
}

/**
 * The library screen: the profile's games grouped by status, pending
 * share asks and the share terms of each game.
 */
class LibraryViewModel : ViewModel() {

    private val _state = MutableStateFlow(LibraryUiState())
    val state: StateFlow<LibraryUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Every non-null profile emission reloads the library; a null leaves the last loaded
            // state in place.
            Session.profile.collect { profile -> if (profile != null) load(profile) }
        }
        loadShareAsks()
    }

    /** Loads the share asks shown in the banner. */
    private fun loadShareAsks() {
        viewModelScope.launch {
            try {
                val asks = Session.api.shareAsks()
                _state.update { it.copy(shareAskers = asks) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine can stop; only other failures are
                // swallowed.
                throw e
            } catch (_: Exception) {
                // Banner only; the library still shows without it.
            }
        }
    }

    /** Mark the share asks seen, clear them, then run [then]. */
    fun dismissShareAsks(then: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                Session.api.markShareAsksSeen()
                _state.update { it.copy(shareAskers = emptyList()) }
                // This runs only after the server accepts the call; on failure the asks stay and
                // an error message is shown instead.
                then()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    private suspend fun load(profile: ApiProfile) {
        // The profile is stored before the games are fetched, so chooseTerms works even if the
        // fetch fails.
        _state.update { it.copy(profile = profile) }
        try {
            // Every status gets a key, even with an empty list; one failed fetch drops the whole
            // map.
            val byStatus = GameStatus.entries.associateWith { status ->
                Session.games(profile.gamesWith(status)).reversed()
            }
            _state.update { it.copy(games = byStatus, loading = false) }
        } catch (e: Exception) {
            _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            Session.refresh(force = true)
            // An unchanged profile is not emitted again, so a failed load is retried here.
            Session.profile.value?.let { load(it) }
        }
        loadShareAsks()
    }

    fun setStatus(game: ApiGame, status: GameStatus) =
        act(R.string.library_status_changed) { GameActions.setStatus(game, status) }

    fun remove(game: ApiGame) =
        act(R.string.library_game_removed) { GameActions.remove(game.id) }

    /**
     * Applies a terms choice from the sharing screen: saves it, asks for
     * a price, or reports that a location is needed first.
     */
    fun chooseTerms(gameId: String, target: String) {
        // Choices made before any profile loads are ignored.
        val profile = _state.value.profile ?: return
        val current = profile.shareOffers[gameId]
        // The third argument is true only when the profile has a non-blank currency code.
        when (val change = termsChange(current, target, !profile.currencyCode.isNullOrBlank())) {
            TermsChange.Unchanged -> {}
            TermsChange.NeedsLocation ->
                _state.update { it.copy(errorRes = R.string.price_needs_location) }
            is TermsChange.AskPrice ->
                _state.update { it.copy(priceEntry = PriceEntry(gameId, change.target, change.prefill)) }
            is TermsChange.Save -> saveTerms(gameId, change.offer)
        }
    }

    /** The price dialog was confirmed. */
    fun confirmPrice(price: Int) {
        val entry = _state.value.priceEntry ?: return
        // The dialog is cleared before saving, so it closes even if the save fails, and a second
        // confirm returns at the null check.
        _state.update { it.copy(priceEntry = null) }
        saveTerms(entry.gameId, ShareOffer(entry.target, price))
    }

    fun cancelPrice() = _state.update { it.copy(priceEntry = null) }

    private fun saveTerms(gameId: String, offer: ShareOffer) =
        act(R.string.library_status_changed) {
            Session.update { client -> client.setShareOffer(gameId, offer) }
        }

    /** Runs [call], then shows [doneRes] or the error's message. */
    private fun act(doneRes: Int, call: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                call()
                _state.update { it.copy(doneRes = doneRes) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    fun messageShown() = _state.update { it.copy(errorRes = null, doneRes = null) }
}
