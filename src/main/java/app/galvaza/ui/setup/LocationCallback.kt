/*
 * Passes each chosen location straight to the view model's location handler.
 */
package app.galvaza.ui.setup

private class LocationCallback(
    private val viewModel: ProfileSetupViewModel,
) : (LocationChoice) -> Unit {
    override fun invoke(choice: LocationChoice) = viewModel.onLocation(choice)
}
