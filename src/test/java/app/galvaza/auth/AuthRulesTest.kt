package app.galvaza.auth

import app.galvaza.R
import app.galvaza.ui.auth.AuthUiState
import app.galvaza.ui.auth.AuthViewModel
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AuthRulesTest {
    @Test
    fun `Firebase failures map to their own messages, anything else to the fallback`() {
        val fallback = R.string.error_sign_up_failed
        fun message(e: Throwable) = AuthManager.messageFor(e, fallback)
        assertEquals(R.string.error_weak_password, message(FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "")))
        assertEquals(R.string.error_email_in_use, message(FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "")))
        assertEquals(R.string.error_invalid_credentials, message(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "")))
        assertEquals(R.string.error_invalid_email, message(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "")))
        assertEquals(R.string.error_invalid_credentials, message(FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "")))
        assertEquals(R.string.error_network_sign_in, message(FirebaseNetworkException("")))
        assertEquals(R.string.error_too_many_attempts, message(FirebaseTooManyRequestsException("")))
        assertEquals(fallback, message(IllegalStateException()))
    }

    @Test
    fun `sign-up checks the e-mail, then the password length, then the terms, reporting only the first`() {
        val vm = AuthViewModel()
        val ok = AuthUiState(email = " ann@example.com ", password = "secret", termsAccepted = true)
        assertNull(vm.signUpProblem(ok))
        assertEquals(R.string.error_invalid_email, vm.signUpProblem(AuthUiState(email = "ann@example", password = "x")))
        assertEquals(R.string.error_invalid_email, vm.signUpProblem(ok.copy(email = "a b@example.com")))
        assertEquals(R.string.error_weak_password, vm.signUpProblem(ok.copy(password = "12345")))
        assertEquals(R.string.signup_accept_terms, vm.signUpProblem(ok.copy(termsAccepted = false)))
    }
}
