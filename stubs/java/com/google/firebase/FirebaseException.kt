// Stand-ins for Firebase's base exceptions, which AuthManager tells apart.
package com.google.firebase

/** A failure reported by a Firebase service. */
open class FirebaseException(message: String) : Exception(message)

/** The service could not be reached. */
class FirebaseNetworkException(message: String) : FirebaseException(message)

/** The service refused further attempts for a while. */
class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
