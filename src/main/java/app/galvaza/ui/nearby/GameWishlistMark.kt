package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame
import app.galvaza.ui.WishlistMark

// Trailing content of a game row: the wishlist mark, whose toggle action is
// remembered per view model and game.
@androidx.compose.runtime.Composable
fun GameWishlistMark(
    wishlisted: Set<String>,
    game: ApiGame,
    viewModel: NearbyViewModel,
) {
    val marked = wishlisted.contains(game.id)
    // Rebuilt only when the view model or game changes, so the callback stays stable.
    WishlistMark(marked, androidx.compose.runtime.remember(viewModel, game) { ToggleWishlistAction(viewModel, game) })
}
