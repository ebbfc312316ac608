/*
 * Wraps the held view model as a no-argument function whose every call runs toggleShowWishlisted.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.toggleShowWishlisted.
class NearbyToggleShowWishlistedAction(private val viewModel: NearbyViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleShowWishlisted()
}
