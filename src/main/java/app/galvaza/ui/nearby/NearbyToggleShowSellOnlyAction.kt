/*
 * Wraps the held view model as a no-argument function whose every call runs toggleShowSellOnly.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.toggleShowSellOnly.
class NearbyToggleShowSellOnlyAction(private val viewModel: NearbyViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleShowSellOnly()
}
