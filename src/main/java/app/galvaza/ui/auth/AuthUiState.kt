package app.galvaza.ui.auth

/**
 * [errorRes] is a resource ID, not a resolved string.
 */
data class AuthUiState(
    val email: String = "",
    val password: String = "",
    val termsAccepted: Boolean = false,
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val resetSentTo: String? = null,
)
