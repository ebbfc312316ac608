package app.galvaza.ui.profilecode

/**
 * A fresh state is loading, with no error and no outcome.
 */
data class ProfileLinkUiState(
    val loading: Boolean = true,
    val errorRes: Int? = null,
    /** Resolved "you or someone else" outcome; null until resolved. */
    val outcome: ProfileLinkOutcome? = null,
)
