/*
 * Implements AuthBackend as a stateless singleton: each suspend method forwards its arguments
 * unchanged to AuthManager, so any exception it throws reaches the caller.
 */
package app.galvaza.ui.auth

import android.app.Activity

import app.galvaza.auth.AuthManager

/** [AuthBackend] that delegates straight to [AuthManager]. */
object FirebaseAuthBackend : AuthBackend {

    override suspend fun signIn(email: String, password: String) {
        AuthManager.signIn(email, password)
    }

    override suspend fun signUp(email: String, password: String) {
        AuthManager.signUp(email, password)
    }

    /**
     * Both the activity and the allowNewAccount flag pass through as given.
     */
    override suspend fun signInWithGoogle(activity: Activity, allowNewAccount: Boolean) {
        AuthManager.signInWithGoogle(activity, allowNewAccount)
    }

    override suspend fun sendPasswordReset(email: String) {
        AuthManager.sendPasswordReset(email)
    }
}
