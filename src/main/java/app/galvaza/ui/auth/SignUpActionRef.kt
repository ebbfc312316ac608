package app.galvaza.ui.auth

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A non-AuthViewModel receiver fails only when invoked, not at construction.
 */
internal class SignUpActionRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AuthViewModel::class.java, "signUp", "signUp()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AuthViewModel).signUp()
    }
}
