package app.galvaza.ui.auth

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor "(Z)V" means a primitive boolean parameter and no return value.
 */
internal class SignUpTermsRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AuthViewModel::class.java, "onTermsAccepted", "onTermsAccepted(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p0: Boolean) {
        (receiver as AuthViewModel).onTermsAccepted(p0)
    }
}
