package app.galvaza.auth

import androidx.annotation.StringRes

/**
 * A sign-in failure already turned into the text to show, so screens need not know the
 * Firebase exception types; `Throwable.messageRes()` hands [messageRes] through unchanged.
 */
class AuthError(@StringRes val messageRes: Int) : Exception()
