// A stand-in for Firebase Authentication: e-mail/password and Google accounts kept in memory, with
// the checks and error codes of the real service.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

/** The accounts of this process and the one signed in. */
class FirebaseAuth private constructor() {
    /** Told of the signed-in user when added, and on each sign-in, sign-out and deletion. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val accounts = mutableMapOf<String, FirebaseUser>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        checkEmail(email)
        val user = synchronized(accounts) { accounts[email.lowercase()] }
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account for this e-mail.")
        // An account made through Google has no password to match.
        if (user.password == null) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "This account signs in with Google.")
        }
        if (user.password != password) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is wrong.")
        }
        signedIn(user, isNew = false)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        checkEmail(email)
        if (password.length < 6) {
            throw FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password needs 6 characters or more.")
        }
        val user = synchronized(accounts) {
            if (email.lowercase() in accounts) {
                throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The e-mail is taken.")
            }
            FirebaseUser(newUid(), email, password).also { accounts[email.lowercase()] = it }
        }
        signedIn(user, isNew = true)
    }

    /** Nothing is mailed here; the call only fails where the real one would. */
    fun sendPasswordResetEmail(email: String): Task<Void> = attempt {
        checkEmail(email)
        if (synchronized(accounts) { email.lowercase() !in accounts }) {
            throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no account for this e-mail.")
        }
        null
    }

    /**
     * Signs in with a Google ID token as the stand-in credential provider issues them,
     * `google-id-token:<email>`: the account with that e-mail, made on first use.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = attempt {
        val email = credential.idToken
            ?.takeIf { credential.provider == GoogleAuthProvider.PROVIDER_ID && it.startsWith(GOOGLE_TOKEN_PREFIX) }
            ?.removePrefix(GOOGLE_TOKEN_PREFIX)
            ?.takeIf(EMAIL::matches)
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The credential is not valid.")
        var isNew = false
        val user = synchronized(accounts) {
            accounts.getOrPut(email.lowercase()) {
                isNew = true
                FirebaseUser(newUid(), email, password = null)
            }
        }
        signedIn(user, isNew)
    }

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    internal fun remove(user: FirebaseUser) {
        synchronized(accounts) { accounts.remove(user.email.lowercase(), user) }
        user.deleted = true
        if (currentUser === user) signOut()
    }

    private fun signedIn(user: FirebaseUser, isNew: Boolean): AuthResult {
        currentUser = user
        notifyListeners()
        return AuthResult(user, AdditionalUserInfo(isNew))
    }

    private fun notifyListeners() = listeners.forEach { it.onAuthStateChanged(this) }

    private fun checkEmail(email: String) {
        if (!EMAIL.matches(email)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The e-mail is badly formatted.")
        }
    }

    /** Runs [call] at once, as a finished task holding its result (null for Void) or its failure. */
    private fun <T> attempt(call: () -> T?): Task<T> =
        try {
            Tasks.forResult<T>(call())
        } catch (e: FirebaseAuthException) {
            Tasks.forException(e)
        }

    private fun newUid(): String =
        (1..28).map { UID_CHARS[random.nextInt(UID_CHARS.length)] }.joinToString("")

    companion object {
        /** How the stand-in Google account provider writes its ID tokens. */
        const val GOOGLE_TOKEN_PREFIX = "google-id-token:"

        private val EMAIL = Regex("^[^@\\s:]+@[^@\\s:]+\\.[^@\\s:]+$")
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
