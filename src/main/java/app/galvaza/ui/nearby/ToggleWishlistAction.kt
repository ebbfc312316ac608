package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

// Toggles the given game on the wishlist.
class ToggleWishlistAction(
    private val viewModel: NearbyViewModel,
    private val game: ApiGame,
) : () -> Unit {
    /**
     * Passes the whole game captured at construction, not just its id.
     */
    override fun invoke() = viewModel.toggleWishlist(game)
}
