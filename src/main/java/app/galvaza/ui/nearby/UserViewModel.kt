package app.galvaza.ui.nearby

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.R
import app.galvaza.api.ApiError
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.GameStatus
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.model.Console
import app.galvaza.ui.library.GameActions

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads another player's profile with the games they share, and runs the actions taken on them.
 */
class UserViewModel(private val userId: String) : ViewModel() {
    private val _state = MutableStateFlow(UserUiState())
    val state: StateFlow<UserUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            try {
                val user = Session.api.user(userId)
                if (user == null) {
                    _state.update { it.copy(loading = false, notFound = true) }
                    return@launch
                }
                // The games they share, resolved through the session.
                val games = Session.games(user.gamesWith(GameStatus.SHARED))
                _state.update { it.copy(user = user, games = games, loading = false, canOffer = canOfferTo(user)) }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
            }
        }
    }

    /**
     * Whether [user] can play any of my games that could be offered to them.
     */
    private suspend fun canOfferTo(user: ApiPublicProfile): Boolean {
        return try {
            val ids = offerableIds(Session.profile.value, user)
            Session.games(ids).any { Console.canPlay(it.igdbId, it.platformId, user.consoles) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unknown on failure: keep the option available.
            true
        }
    }

    /** The user's games that [profile] doesn't already have. */
    fun offerable(state: UserUiState, profile: ApiProfile?): List<ApiGame> =
        state.games.filterNot { profile != null && profile.alreadyHas(it) }

    fun setFavorite(favorite: Boolean) = act(null) {
        Session.update { it.setFavorite(userId, favorite) }
        // Applied only after the session update succeeds; on failure the old value stays and an
        // error message is shown.
        _state.update { it.copy(user = it.user?.copy(isFavorite = favorite)) }
    }

    fun setBlocked(blocked: Boolean) = act(null) {
        Session.update { it.setBlocked(userId, blocked) }
        // Reloaded rather than patched, so the whole card reflects the new block state.
        load()
    }

    fun report(reason: String) {
        if (blocksReportedUser(reason)) {
            // The report also blocks the user: refresh the session and reload the card.
            act(null) {
                Session.api.report(userId, reason)
                // The session is refreshed before the reload, so the card is rebuilt from the
                // post-report block state.
                Session.refresh(true)
                _state.update { it.copy(safetyReported = true) }
                load()
            }
        } else {
            act(R.string.user_report_thanks) { Session.api.report(userId, reason) }
        }
    }

    /** Asks the user to share their games, unless already asked. */
    fun askForGames() {
        // Returns when a request is already in flight, and when askedForGamesForShare is true or
        // the user hasn't loaded yet (null), so at most one request is sent per user.
        if (_state.value.asking || _state.value.user?.askedForGamesForShare != false) return
        _state.update { it.copy(asking = true) }
        viewModelScope.launch {
            try {
                Session.api.askForGamesForShare(userId)
                _state.update { it.copy(user = it.user?.copy(askedForGamesForShare = true), asking = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(asking = false, errorRes = e.messageRes()) }
                // They already share: reload to show their games.
                if ((e as? ApiError.Server)?.code == "already_sharing") load()
            }
        }
    }

    fun toggleWishlist(game: ApiGame) = act(null) {
        // Without my own profile there is nothing to toggle, so no change and no message.
        val mine = Session.profile.value ?: return@act
        if (mine.gamesWith(GameStatus.WISHLISTED).contains(game.id)) GameActions.remove(game.id) else GameActions.setStatus(game, GameStatus.WISHLISTED)
    }

    private fun act(@StringRes doneRes: Int?, call: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                call()
                // The done message is posted only when the call completed without throwing.
                if (doneRes != null) _state.update { it.copy(doneRes = doneRes) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    /**
     * Clears the flag so the safety notice is shown once per report.
     */
    fun safetyReportShown() = _state.update { it.copy(safetyReported = false) }

    fun messageShown() = _state.update { it.copy(errorRes = null, doneRes = null) }

    companion object {
        const val REASON_SAFETY = "safety"
        const val REASON_ABUSIVE = "abusive"
        const val REASON_SCAM = "scam"
        const val REASON_SELLER = "commercial_seller"

        /** The report reasons and their wording, in the order they are offered. */
        val reportReasons = listOf(
            REASON_SAFETY to R.string.user_report_safety,
            REASON_ABUSIVE to R.string.user_report_abusive,
            REASON_SCAM to R.string.user_report_scam,
            REASON_SELLER to R.string.user_report_seller,
        )

        /** Whether reporting for [reason] also blocks the reported user. */
        fun blocksReportedUser(reason: String): Boolean = reason == REASON_SAFETY
    }
}
