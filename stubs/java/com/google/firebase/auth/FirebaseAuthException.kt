// Stand-ins for Firebase Authentication's exceptions, with the error codes the real service uses.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/** A sign-in failure; [errorCode] names the cause, e.g. `ERROR_INVALID_EMAIL`. */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** A malformed e-mail, a wrong password or a credential that is not valid. */
class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** A password the service finds too weak (under 6 characters). */
class FirebaseAuthWeakPasswordException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** No account for the e-mail, or the account was deleted. */
class FirebaseAuthInvalidUserException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** The e-mail already belongs to another account. */
class FirebaseAuthUserCollisionException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)
