package app.galvaza.ui.library

import app.galvaza.api.ApiGame
import app.galvaza.api.GameStatus
import app.galvaza.data.ConsoleSuggestions
import app.galvaza.data.Session

/** Game actions shared across screens. */
object GameActions {
    /**
     * Moves a game to [status] and lets console suggestions react to the change.
     */
    suspend fun setStatus(
        game: ApiGame,
        status: GameStatus,
    ) {
        // The session learns the game before its status is changed.
        Session.remember(game)
        // The profile returned after the update feeds the console suggestions below.
        val profile = Session.update { it.setGameStatus(game.id, status) }
        // Suggestions get the consoles as they stand after the status change.
        ConsoleSuggestions.afterStatusChange(game, status, profile.consoles)
    }

    suspend fun remove(gameId: String) {
        Session.update { it.removeGame(gameId) }
    }
}
