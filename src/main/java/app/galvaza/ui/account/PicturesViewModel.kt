package app.galvaza.ui.account

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.data.Session
import app.galvaza.data.messageRes

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Loads the profile's shared games and generates pictures from them for the share sheet.
 */
class PicturesViewModel(
    /** Who is signed in — nothing to make pictures from without a profile. */
    private val profile: () -> ApiProfile? = { Session.profile.value },
    /** The games this profile shares; backed by [GamesPictureExport.sharedGames] by default. */
    private val sharedGames: suspend (ApiProfile) -> List<ApiGame> = GamesPictureExport::sharedGames,
) : ViewModel() {

    private val _state = MutableStateFlow(PicturesUiState())
    val state: StateFlow<PicturesUiState> = _state.asStateFlow()

    /** Fetch this profile's shared games so the screen can show its picture ideas. */
    fun load() {
        val profile = profile() ?: return
        viewModelScope.launch {
            try {
                val games = sharedGames(profile)
                // Choices are derived in the same update as games, so the screen never sees one
                // without the other.
                _state.update { it.copy(games = games, choices = GamesPictureExport.choices(games)) }
            } catch (e: CancellationException) {
                // Rethrow so cancelling the scope, as when the ViewModel is cleared, still ends
                // the coroutine instead of being swallowed as a load failure.
                throw e
            } catch (e: Exception) {
                Unit  // games stay null
            }
        }
    }

    /**
     * Generate [scope]'s pictures, ready to hand to the share sheet.
     *
     * Uses the games already loaded, or fetches them; no-op while a render is in flight (`making` guards
     * against double taps). Leaves the "nothing to show" result as a message rather than an empty share sheet.
     */
    fun make(context: Context, scope: PictureScope) =
        makeWith(scope) { profile, games, chosen -> GamesPictureExport.make(context.applicationContext, profile, games, chosen) }

    /** The render step, with the export injected. */
    internal fun makeWith(
        scope: PictureScope,
        export: suspend (ApiProfile, List<ApiGame>, PictureScope) -> List<Uri>,
    ) {
        val profile = profile() ?: return
        // Checked and set before launching, so a second call made before the coroutine runs
        // already sees making as true.
        if (_state.value.making) return   // one render at a time
        _state.update { it.copy(making = true) }
        viewModelScope.launch {
            try {
                // A fetch here is not written back into state, so later renders fetch again until
                // load() succeeds.
                val games = _state.value.games ?: sharedGames(profile)
                val pictures = export(profile, games, scope)
                _state.update {
                    // Every branch resets making; otherwise all further renders would be refused.
                    if (pictures.isEmpty()) it.copy(making = false, errorRes = R.string.error_generic)
                    else it.copy(making = false, pictures = pictures)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Clearing making here lets the user retry after a failure.
                _state.update { it.copy(making = false, errorRes = e.messageRes()) }
            }
        }
    }

    /** Clear [PicturesUiState.pictures] once they're handed to the share sheet, so they aren't opened twice. */
    fun shared() = _state.update { it.copy(pictures = null) }

    /** Acknowledge [PicturesUiState.errorRes] once it's been shown, so a re-render doesn't show it again. */
    fun messageShown() = _state.update { it.copy(errorRes = null) }
}
