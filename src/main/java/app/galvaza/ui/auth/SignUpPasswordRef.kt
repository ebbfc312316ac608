package app.galvaza.ui.auth

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor must match onPassword(String) on AuthViewModel.
 */
internal class SignUpPasswordRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AuthViewModel::class.java, "onPassword", "onPassword(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p0: String) {
        (receiver as AuthViewModel).onPassword(p0)
    }
}
