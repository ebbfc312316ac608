package app.galvaza.ui.setup

/** Forwards username edits to the profile setup view model. */
private class UsernameCallback(
    private val viewModel: ProfileSetupViewModel,
) : (String) -> Unit {
    /**
     * Passes every edit through unchanged; no trimming or validation happens here.
     */
    override fun invoke(username: String) = viewModel.onUsername(username)
}
