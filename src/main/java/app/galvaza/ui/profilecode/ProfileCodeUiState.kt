package app.galvaza.ui.profilecode

/**
 * UI state for the profile code screen.
 */
data class ProfileCodeUiState(
    /** Whether the scan tab is selected. */
    val scanTab: Boolean = false,
    /** String resource of the scan message, or null if there is none. */
    val scanMessageRes: Int? = null,
    /** Outcome of the profile link, or null if there is none. */
    val outcome: ProfileLinkOutcome? = null,
)
