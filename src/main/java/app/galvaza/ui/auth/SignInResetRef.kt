package app.galvaza.ui.auth

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Receiver must be an AuthViewModel, or invoke throws ClassCastException; arity 0.
 */
internal class SignInResetRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AuthViewModel::class.java, "resetNoticeShown", "resetNoticeShown()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AuthViewModel).resetNoticeShown()
    }
}
