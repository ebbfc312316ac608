package app.galvaza.ui.auth

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Name and descriptor must match onEmail, since reference equality compares them.
 */
internal class SignUpEmailRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AuthViewModel::class.java, "onEmail", "onEmail(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p0: String) {
        (receiver as AuthViewModel).onEmail(p0)
    }
}
