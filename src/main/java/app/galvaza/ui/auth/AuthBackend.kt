package app.galvaza.ui.auth

import android.app.Activity

/**
 * Auth operations the auth screens delegate to.
 */
interface AuthBackend {
    /**
     * Only this call takes an Activity; the email-based calls need none.
     */
    suspend fun signInWithGoogle(activity: Activity, allowNewAccount: Boolean)
    suspend fun signIn(email: String, password: String)
    suspend fun signUp(email: String, password: String)
    suspend fun sendPasswordReset(email: String)
}
