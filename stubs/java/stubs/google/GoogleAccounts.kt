// A stand-in for the Google account picker behind Credential Manager (the Play services credential
// provider): answers a Google ID token request for the account a run picked, or cancels.
package stubs.google

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnsupportedException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.Executor

/**
 * What the person does in the account picker, set by a run before the app asks:
 * `GoogleAccounts.pick("ann@example.com")` or `GoogleAccounts.cancel()`.
 */
object GoogleAccounts {
    /** The account chosen, or null when the person closes the picker. */
    @Volatile
    var chosen: String? = "player@example.com"
        private set

    @JvmStatic
    fun pick(email: String) { chosen = email }

    @JvmStatic
    fun cancel() { chosen = null }
}

/**
 * Found by androidx.credentials through the `androidx.credentials.CREDENTIAL_PROVIDER_KEY`
 * meta-data of [GoogleAccountsService] in the manifest, the way the Play services provider is.
 * androidx.credentials only asks it when the framework credential service is absent (below API 34,
 * or a device without it); Robolectric's SDK 35 has one that never answers, so a run switches it
 * off first: `ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)`.
 */
class GoogleAccountProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    /**
     * Answers a Google ID token request with the chosen account's ID token, which the Firebase
     * Auth stand-in takes: `google-id-token:<email>`.
     */
    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val asksForGoogle = request.credentialOptions.any { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val email = GoogleAccounts.chosen
        executor.execute {
            when {
                cancellationSignal?.isCanceled == true -> Unit
                !asksForGoogle -> callback.onError(NoCredentialException("Only Google ID tokens are offered."))
                email == null -> callback.onError(GetCredentialCancellationException("The account picker was closed."))
                else -> callback.onResult(
                    GetCredentialResponse(
                        GoogleIdTokenCredential.Builder()
                            .setId(email)
                            .setIdToken(FirebaseAuth.GOOGLE_TOKEN_PREFIX + email)
                            .build(),
                    ),
                )
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Saving credentials is not offered.")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onError(ClearCredentialUnsupportedException("Nothing is kept to clear.")) }
}

/** Only carries the provider's meta-data in the manifest; it is never started. */
class GoogleAccountsService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
