package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

// Opens the given game by its id.
class GameClickAction(
    private val onGame: (String) -> Unit,
    private val game: ApiGame,
) : () -> Unit {
    /**
     * Uses the game captured at construction and passes only its id.
     */
    override fun invoke() = onGame(game.id)
}
