/*
 * Holds the setup screen's state in one StateFlow, which every handler changes by copying, so the
 * UI always sees a single snapshot. City options load on creation, and save needs them to turn the
 * location choice into a location. Each username edit starts a debounced availability check kept
 * in checkJob, and the next edit cancels it. save checks a snapshot of the state, sets the saving
 * flag, and clears that flag whatever the outcome.
 */
package app.galvaza.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.R
import app.galvaza.api.ApiProfile
import app.galvaza.api.ProfilePatch
import app.galvaza.api.UsernameAvailability
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the profile setup step (username, location and consoles), seeded from the initial
 * profile and validating the username live (debounced). Saving sends the collected values
 * through [Session.saveProfile].
 */
class ProfileSetupViewModel(initial: ApiProfile?) : ViewModel() {

    /**
     * A non-blank initial username locks the field, and converting the consoles to a set drops
     * duplicates.
     */
    private val _state = MutableStateFlow(
        SetupUiState(
            username = initial?.username.orEmpty(),
            usernameLocked = !initial?.username.isNullOrBlank(),
            location = LocationChoice(picked = initial?.city),
            consoles = initial?.consoles.orEmpty().toSet(),
        ),
    )
    val state: StateFlow<SetupUiState> = _state.asStateFlow()

    /**
     * Only the newest pending username check is kept here, so an older one can be cancelled.
     */
    private var checkJob: Job? = null

    /**
     * loadOptions is public, so the screen can call it again after a failed load.
     */
    init { loadOptions() }

    fun loadOptions() {
        viewModelScope.launch {
            try {
                _state.update { it.copy(options = Session.api.cityOptions()) }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            }
        }
    }

    fun onUsername(value: String) {
        // A locked username cannot be edited.
        if (_state.value.usernameLocked) return
        // Resetting to IDLE hides a result that belonged to the previous text.
        _state.update { it.copy(username = value, usernameCheck = UsernameCheck.IDLE, errorRes = null) }
        checkJob?.cancel()
        val candidate = value.trim()
        // Blank or whitespace-only input starts no check and leaves the state IDLE.
        if (candidate.isEmpty()) return
        checkJob = viewModelScope.launch {
            // This is the debounce: typing "abc" within 400 ms cancels the first two jobs, so only
            // "abc" is queried.
            delay(400)
            _state.update { it.copy(usernameCheck = UsernameCheck.CHECKING) }
            try {
                val check = when (Session.api.usernameAvailability(candidate)) {
                    UsernameAvailability.AVAILABLE -> UsernameCheck.AVAILABLE
                    UsernameAvailability.TAKEN -> UsernameCheck.TAKEN
                    UsernameAvailability.RESERVED -> UsernameCheck.RESERVED
                    UsernameAvailability.MALFORMED -> UsernameCheck.MALFORMED
                }
                _state.update { it.copy(usernameCheck = check) }
            } catch (e: CancellationException) {
                // Rethrowing lets a cancelled check end quietly instead of being reported as an
                // error.
                throw e
            } catch (e: Exception) {
                // A failed check must not leave the state stuck in CHECKING.
                _state.update { it.copy(usernameCheck = UsernameCheck.IDLE, errorRes = e.messageRes()) }
            }
        }
    }

    fun onLocation(choice: LocationChoice) = _state.update { it.copy(location = choice, errorRes = null) }

    /**
     * Toggling "x" adds it when it is absent and removes it when it is present.
     */
    fun toggleConsole(id: String) = _state.update {
        it.copy(consoles = if (id in it.consoles) it.consoles - id else it.consoles + id, errorRes = null)
    }

    fun save() {
        val current = _state.value
        // The location is null when options have not loaded yet or the choice cannot be resolved
        // against them.
        val location = current.options?.let { current.location.toLocation(it) }
        if (!current.canSave || location == null) {
            _state.update { it.copy(errorRes = R.string.setup_location_and_consoles_required) }
            return
        }
        _state.update { it.copy(saving = true, errorRes = null) }
        viewModelScope.launch {
            try {
                // The username only goes out when saveProfile creates the profile; a locked one
                // belongs to an existing profile, so it is not sent again.
                Session.saveProfile(
                    current.username.trim(),
                    ProfilePatch(
                        location = location,
                        consoles = current.consoles.toList(),
                    ),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            } finally {
                // This runs on success, failure and cancellation, so the saving flag never stays
                // set.
                _state.update { it.copy(saving = false) }
            }
        }
    }
}
