/*
 * Adapts the view model's console toggle into a one-argument function value that passes the
 * console string straight through.
 */
package app.galvaza.ui.setup

private class ConsoleToggleCallback(
    private val viewModel: ProfileSetupViewModel,
) : (String) -> Unit {
    override fun invoke(console: String) = viewModel.toggleConsole(console)
}
