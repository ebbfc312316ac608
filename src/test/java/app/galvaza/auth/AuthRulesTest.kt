/*
 * Checks that AuthManager.messageFor turns each Firebase sign-in failure into its own string
 * resource and any other throwable into the fallback the caller passes. Each exception is built
 * directly from an error code, so no sign-in runs and no Robolectric runner is needed.
 */
package app.galvaza.auth

import app.galvaza.R
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthRulesTest {
    @Test
    fun `Firebase failures map to their own messages, anything else to the fallback`() {
        val fallback = R.string.error_sign_up_failed
        fun message(e: Throwable) = AuthManager.messageFor(e, fallback)
        assertEquals(R.string.error_weak_password, message(FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "")))
        assertEquals(R.string.error_email_in_use, message(FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "")))
        // An unknown user gets the same invalid-credentials message as a wrong password below.
        assertEquals(R.string.error_invalid_credentials, message(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "")))
        // One exception class gives two messages here, so the error code decides:
        // ERROR_INVALID_EMAIL means a bad address, ERROR_WRONG_PASSWORD bad credentials.
        assertEquals(R.string.error_invalid_email, message(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "")))
        assertEquals(R.string.error_invalid_credentials, message(FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "")))
        assertEquals(R.string.error_network_sign_in, message(FirebaseNetworkException("")))
        assertEquals(R.string.error_too_many_attempts, message(FirebaseTooManyRequestsException("")))
        // The fallback is whatever the caller passed, here the sign-up one.
        assertEquals(fallback, message(IllegalStateException()))
    }
}
