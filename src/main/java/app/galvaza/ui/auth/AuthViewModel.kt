/*
 * Holds the email, password and terms form in a StateFlow and turns user actions into calls on an
 * AuthBackend. Each field setter writes one value and clears errorRes. Each action checks the form
 * locally, writes errorRes and returns early on failure, and otherwise hands its backend call to
 * run. run marks the state busy, launches the call in viewModelScope, stores any exception's
 * message resource as errorRes, and clears busy in finally.
 */
package app.galvaza.ui.auth

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.R
import app.galvaza.data.messageRes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Email + password sign-in / sign-up, plus the Google credential flow. */
class AuthViewModel(
    private val auth: AuthBackend = FirebaseAuthBackend,
) : ViewModel() {

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun onEmail(value: String) = _state.update { it.copy(email = value, errorRes = null) }

    fun onPassword(value: String) = _state.update { it.copy(password = value, errorRes = null) }

    fun onTermsAccepted(value: Boolean) =
        _state.update { it.copy(termsAccepted = value, errorRes = null) }

    /** null when the form is acceptable for sign-up; otherwise the blocking message. */
    fun signUpProblem(state: AuthUiState = _state.value): Int? = when {
        !EMAIL.matches(state.email.trim()) -> R.string.error_invalid_email
        // The length is counted as is, so a 5-character password is rejected and a 6-character one
        // passes.
        state.password.length < MIN_PASSWORD_LENGTH -> R.string.error_weak_password
        !state.termsAccepted -> R.string.signup_accept_terms
        else -> null
    }

    fun signIn() {
        val s = _state.value
        // Only blank email or empty password is caught here; a malformed address goes to the
        // backend, and any failure there comes back through run as errorRes.
        if (s.email.isBlank() || s.password.isEmpty()) {
            // No format check here: every missing-input case gets the generic credentials error.
            _state.update { it.copy(errorRes = R.string.error_invalid_credentials) }
            return
        }
        run { auth.signIn(s.email, s.password) }
    }

    fun signUp() {
        signUpProblem()?.let { problem ->
            _state.update { it.copy(errorRes = problem) }
            return
        }
        val s = _state.value
        run { auth.signUp(s.email, s.password) }
    }

    /**
     * The false flag is what separates plain sign-in from signUpWithGoogle, which passes true.
     */
    fun signInWithGoogle(activity: Activity) = run { auth.signInWithGoogle(activity, false) }

    /** Shows the accept-terms error. */
    fun termsRequired() {
        _state.update { it.copy(errorRes = R.string.signup_accept_terms) }
    }

    /** Google sign-up; only proceeds once [AuthUiState.termsAccepted] is set. */
    fun signUpWithGoogle(activity: Activity) {
        if (!_state.value.termsAccepted) {
            _state.update { it.copy(errorRes = R.string.signup_accept_terms) }
            return
        }
        run { auth.signInWithGoogle(activity, true) }
    }

    /**
     * Requests a password reset for the trimmed [AuthUiState.email]; on success the address is
     * put in [AuthUiState.resetSentTo].
     */
    fun sendPasswordReset() {
        val email = _state.value.email.trim()
        if (!EMAIL.matches(email)) {
            _state.update { it.copy(errorRes = R.string.error_invalid_email) }
            return
        }
        run {
            auth.sendPasswordReset(email)
            // This runs only if sendPasswordReset returns without throwing, so resetSentTo is set
            // only after a successful request.
            _state.update { it.copy(resetSentTo = email) }
        }
    }

    fun resetNoticeShown() = _state.update { it.copy(resetSentTo = null) }

    private fun run(call: suspend () -> Unit) {
        // Any action started while a call is in flight is silently dropped.
        if (_state.value.busy) return
        _state.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                call()
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        const val MIN_PASSWORD_LENGTH = 6
    }
}
