package app.galvaza.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.R
import app.galvaza.api.ProfilePatch
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.push.PushTokens
import app.galvaza.ui.setup.LocationChoice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State and actions for everything account-related beyond the basics:
 * favourites, blocked users, consoles, privacy, username, display name, location, and the
 * two destructive actions (sign out, delete account).
 */
class AccountViewModel : ViewModel() {
    private val _state = MutableStateFlow(AccountUiState())
    val state: StateFlow<AccountUiState> = _state.asStateFlow()

    // Resolved so a visible city name can be matched back to its stable id.
    fun loadCityOptions() {
        act(doneRes = null) {
            val options = Session.api.cityOptions()
            _state.update { it.copy(cityOptions = options) }
        }
    }

    fun loadFavourites() {
        act(doneRes = null) {
            // Without a profile the id list is empty, and the lookup still goes to the api.
            val ids = Session.profile.value?.favoriteUserIds ?: emptyList()
            _state.update { it.copy(favourites = Session.api.users(ids)) }
        }
    }

    fun loadBlocked() {
        act(doneRes = null) {
            val ids = Session.profile.value?.blockedUserIds ?: emptyList()
            _state.update { it.copy(blocked = Session.api.users(ids)) }
        }
    }

    fun unblock(userId: String) {
        act(doneRes = null) {
            Session.update { it.setBlocked(userId, false) }
            // Only reached if the server update succeeded, so a failed unblock leaves the row in
            // the list.
            _state.update { state -> state.copy(blocked = state.blocked.filterNot { it.id == userId }) }
        }
    }

    fun saveDisplayName(name: String) = act(R.string.account_saved) {
        // Whitespace-only input is sent as an empty name.
        Session.update { it.updateMe(ProfilePatch(displayName = name.trim())) }
    }

    fun saveUsername(name: String) = act(R.string.account_saved) {
        Session.update { it.updateMe(ProfilePatch(username = name.trim())) }
    }

    fun saveLocation(choice: LocationChoice) {
        // If cityOptions has not loaded yet, this is treated like an unmatched name and gets the
        // same invalid-city message.
        val location = _state.value.cityOptions?.let { choice.toLocation(it) }
        if (location == null) {
            _state.update { it.copy(errorRes = R.string.setup_city_name_invalid) }
            return
        }
        act(R.string.account_saved) { Session.update { it.updateMe(ProfilePatch(location = location)) } }
    }

    fun toggleConsole(id: String) {
        val current = Session.profile.value?.consoles ?: emptyList()
        // current is read before launch, so removing the last remaining console is dropped here
        // without a message.
        if (current.contains(id) && current.size == 1) return // always keep at least one
        act(doneRes = null) { Session.update { it.setConsole(id, !current.contains(id)) } }
    }

    fun setPublicProfile(value: Boolean) = act(doneRes = null) {
        Session.update { it.updateMe(ProfilePatch(publicProfile = value)) }
    }

    fun setPublicWishlist(value: Boolean) = act(doneRes = null) {
        Session.update { it.updateMe(ProfilePatch(publicWishlist = value)) }
    }

    /**
     * Unregisters the push token server-side first (a signed-out device must not
     * keep receiving), then signs out and rotates the push token.
     */
    fun signOut() {
        // Skipped while busy, so repeated taps do not start a second sign-out.
        if (!_state.value.busy) {
            act(doneRes = null) {
                PushTokens.unregister()
                Session.signOut()
                PushTokens.rotateAfterSignOut()
            }
        }
    }

    /**
     * Sign-out runs only if the delete call returns normally. If it throws, the session stays and
     * the error shows as a message.
     */
    fun deleteAccount() {
        if (!_state.value.busy) {
            act(doneRes = null) {
                Session.api.deleteAccount()
                Session.signOut()
            }
        }
    }

    /**
     * Clearing both resources after display stops the same message from showing again.
     */
    fun messageShown() {
        _state.update { it.copy(errorRes = null, doneRes = null) }
    }

    /**
     * Runs block in viewModelScope. pending counts actions in flight: it is raised before launch
     * so overlapping calls stack, and lowered in finally even when block throws. A failure sets
     * errorRes and skips doneRes.
     */
    private fun act(doneRes: Int?, block: suspend () -> Unit) {
        _state.update { it.copy(pending = it.pending + 1, errorRes = null) }
        viewModelScope.launch {
            try {
                block()
                if (doneRes != null) _state.update { it.copy(doneRes = doneRes) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            } finally {
                _state.update { it.copy(pending = it.pending - 1) }
            }
        }
    }
}
