/*
 * Exposes the view model's save action as a no-argument function value.
 */
package app.galvaza.ui.setup

private class SaveCallback(
    private val viewModel: ProfileSetupViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
