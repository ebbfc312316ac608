// Stand-ins for Firebase Authentication's user, token and sign-in result types.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * A signed-up account. The ID token names the uid and e-mail in plain text, which is all the
 * stand-in server checks: `stand-in-id-token:<uid>:<email>`.
 */
class FirebaseUser internal constructor(
    val uid: String,
    val email: String,
    internal var password: String?,
) {
    internal var deleted = false

    /** The ID token the backend accepts; the same string whether or not a refresh is forced. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (deleted) Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The account was deleted."))
        else Tasks.forResult(GetTokenResult("$TOKEN_PREFIX$uid:$email"))

    /** Deletes the account and signs it out. */
    fun delete(): Task<Void> {
        FirebaseAuth.getInstance().remove(this)
        return Tasks.forResult(null)
    }

    companion object {
        const val TOKEN_PREFIX = "stand-in-id-token:"
    }
}

/** An ID token. */
class GetTokenResult(val token: String?)

/** The outcome of a sign-in: the user, and whether the account was made by it. */
class AuthResult(val user: FirebaseUser?, val additionalUserInfo: AdditionalUserInfo?)

/** Whether a sign-in created the account. */
class AdditionalUserInfo(val isNewUser: Boolean)
