/*
 * Wraps the held view model as a no-argument function whose every call runs toggleOnlyMyConsoles.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.toggleOnlyMyConsoles.
class NearbyToggleOnlyMyConsolesAction(private val viewModel: NearbyViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleOnlyMyConsoles()
}
