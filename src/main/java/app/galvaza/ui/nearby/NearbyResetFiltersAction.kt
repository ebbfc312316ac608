/*
 * Wraps the held view model as a no-argument function whose every call runs resetFilters.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.resetFilters.
class NearbyResetFiltersAction(private val viewModel: NearbyViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetFilters()
}
