/*
 * Wraps the held view model as a no-argument function whose every call runs refresh.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.refresh.
class NearbyRefreshAction(private val viewModel: NearbyViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
