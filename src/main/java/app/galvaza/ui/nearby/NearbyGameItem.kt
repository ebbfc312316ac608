package app.galvaza.ui.nearby

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.galvaza.api.ApiGame
import app.galvaza.ui.GameRow

// Item content of the games list: a row that opens the game, with the
// wishlist mark as trailing content.
@Composable
@Suppress("ModifierMissing")
fun LazyItemScope.NearbyGameItem(
    items: List<ApiGame>,
    index: Int,
    onGame: (String) -> Unit,
    wishlisted: Set<String>,
    viewModel: NearbyViewModel,
) {
    // Index must be valid for items, otherwise this throws.
    val game = items[index]
    // Click action is remembered per onGame and game, so rows keep a stable callback.
    GameRow(
        game = game,
        onClick = remember(onGame, game) { GameClickAction(onGame, game) },
    ) {
        GameWishlistMark(wishlisted, game, viewModel)
    }
}
