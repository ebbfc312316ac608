/*
 * Wraps the view model's option loading as a no-argument function value.
 */
package app.galvaza.ui.setup

private class LoadOptionsCallback(
    private val viewModel: ProfileSetupViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadOptions()
}
