// Stand-ins for Firebase Authentication's credential types for signing in with a Google account.
package com.google.firebase.auth

/** Proof of an outside account to sign in with. */
open class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

/** Makes credentials from the Google ID token that Credential Manager hands the app. */
object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(PROVIDER_ID, idToken)
}
