package app.galvaza.auth

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import app.galvaza.R
import app.galvaza.api.ApiError
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.GoogleAuthProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Firebase Authentication with the Email / Password and Google providers.
 *
 * Firebase is optional: [start] leaves auth unconfigured when no Firebase app can be
 * initialized, after which [isConfigured] stays false and the auth calls report that
 * nobody is signed in.
 */
object AuthManager {
    private val _uid = MutableStateFlow<String?>(null)
    /** The signed-in UID, or null while signed out / before Firebase is configured. */
    val uid: StateFlow<String?> = _uid.asStateFlow()

    private val _newAccountNeedsTerms = MutableStateFlow(false)
    val newAccountNeedsTerms: StateFlow<Boolean> = _newAccountNeedsTerms.asStateFlow()
    /**
     * Clears the flag set by a rejected Google sign-up once the notice has been shown.
     */
    fun termsNoticeShown() { _newAccountNeedsTerms.value = false }

    private var configured = false

    /** True once a Firebase app is available. */
    fun isConfigured(): Boolean = configured

    /** Initializes Firebase Auth if a config is present and starts tracking the signed-in UID. */
    fun start(context: Context) {
        // Short-circuits, so initializeApp is only tried when no app exists yet; a null result
        // means no Firebase config is available.
        val ready = FirebaseApp.getApps(context).isNotEmpty() ||
            FirebaseApp.initializeApp(context) != null
        configured = ready
        if (!ready) return
        // The listener keeps uid in step with sign-in, sign-out and account deletion.
        FirebaseAuth.getInstance().addAuthStateListener { _uid.value = it.currentUser?.uid }
    }

    private fun auth(): FirebaseAuth {
        if (!configured) throw AuthError(R.string.error_sign_in_failed)
        return FirebaseAuth.getInstance()
    }

    /** The signed-in account's email, or null while signed out. */
    val email: String?
        get() = if (configured) FirebaseAuth.getInstance().currentUser?.email else null

    /** A Firebase ID token for the signed-in user, or null while signed out.
     *  [forceRefresh] bypasses a cached token. */
    suspend fun idToken(forceRefresh: Boolean): String? {
        if (!configured) return null
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        return try {
            user.getIdToken(forceRefresh).await().token
        } catch (e: CancellationException) {
            throw e
        } catch (_: FirebaseNetworkException) {
            throw ApiError.Network
        } catch (_: Exception) {
            // Any other token failure is treated as being signed out.
            throw ApiError.NotSignedIn
        }
    }

    /** The signed-in UID, or null. */
    val currentUid: String?
        get() = if (configured) FirebaseAuth.getInstance().currentUser?.uid else null

    /** Signs in with email + password. Throws [AuthError] on failure. */
    suspend fun signIn(email: String, password: String): AuthResult = mapped(R.string.error_sign_in_failed) {
        // The email is trimmed but the password is not, since spaces may be part of it.
        auth().signInWithEmailAndPassword(email.trim(), password).await()
    }

    /** Creates a new email + password account and signs it in. */
    suspend fun signUp(email: String, password: String): AuthResult = mapped(R.string.error_sign_up_failed) {
        auth().createUserWithEmailAndPassword(email.trim(), password).await()
    }

    /** Emails a password-reset link to [email]. */
    suspend fun sendPasswordReset(email: String): Void? =
        mapped(R.string.error_password_reset_failed) {
            auth().sendPasswordResetEmail(email.trim()).await()
        }

    /** Signs in with a Google account. Unless [allowNewAccount] is set, a freshly created
     *  account is deleted again, flagged in [newAccountNeedsTerms] and signed out.
     *  Returns false if the user cancels or the new account was rejected; throws
     *  AuthError on a real failure. */
    suspend fun signInWithGoogle(activity: Activity, allowNewAccount: Boolean): Boolean {
        // getIdentifier returns 0 when the string resource is absent, which is reported as a
        // Google sign-in failure.
        val serverClientId = activity.resources.getIdentifier("default_web_client_id", "string", activity.packageName)
            .takeIf { it != 0 }
            ?.let { activity.getString(it) }
            ?: throw AuthError(R.string.error_google_sign_in_failed)
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .setFilterByAuthorizedAccounts(false)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val credential = try {
            CredentialManager.create(activity).getCredential(activity, request).credential
        } catch (_: GetCredentialCancellationException) {
            return false
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            throw AuthError(R.string.error_google_sign_in_failed)
        }
        // Only a Google ID token credential is accepted; any other credential type is a failure.
        val idToken = (credential as? CustomCredential)
            ?.takeIf { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
            ?.let { GoogleIdTokenCredential.createFrom(it.data).idToken }
            ?: throw AuthError(R.string.error_google_sign_in_failed)
        // NonCancellable keeps the sign-in, delete, flag and sign-out steps running even if the
        // caller is cancelled, so a rejected new account is never left signed in halfway.
        return withContext(NonCancellable) {
            val result = mapped(R.string.error_google_sign_in_failed) {
                auth().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
            }
            // A missing additionalUserInfo counts as an existing account and is kept.
            val isNew = result.additionalUserInfo?.isNewUser == true
            if (allowNewAccount || !isNew) true
            else {
                // A failed delete is ignored so the flag and sign-out below still run.
                runCatching { result.user?.delete()?.await() }
                _newAccountNeedsTerms.value = true
                signOut()
                false
            }
        }
    }

    /** Signs the current user out. */
    fun signOut() {
        if (configured) FirebaseAuth.getInstance().signOut()
    }

    /** Runs [call] and converts Firebase exceptions into a localized [AuthError]. */
    private suspend fun <T> mapped(fallback: Int, call: suspend () -> T): T =
        try {
            call()
        } catch (e: AuthError) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw AuthError(messageFor(e, fallback))
        }

    fun messageFor(error: Throwable, fallback: Int): Int = when (error) {
        is FirebaseAuthWeakPasswordException -> R.string.error_weak_password
        is FirebaseAuthUserCollisionException -> R.string.error_email_in_use
        is FirebaseAuthInvalidUserException -> R.string.error_invalid_credentials
        is FirebaseAuthInvalidCredentialsException ->
            if (error.errorCode == "ERROR_INVALID_EMAIL") R.string.error_invalid_email
            else R.string.error_invalid_credentials
        is FirebaseNetworkException -> R.string.error_network_sign_in
        is FirebaseTooManyRequestsException -> R.string.error_too_many_attempts
        else -> fallback
    }
}
