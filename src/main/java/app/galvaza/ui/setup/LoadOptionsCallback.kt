package app.galvaza.ui.setup

/**
 * Asks the profile setup view model to load the options.
 */
internal class LoadOptionsCallback(
    private val viewModel: ProfileSetupViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadOptions()
}
