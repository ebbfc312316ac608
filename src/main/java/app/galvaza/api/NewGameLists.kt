/*
 * Serializable pair of game lists; each defaults to empty when its key is absent.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class NewGameLists(
    val games: List<NewGame> = emptyList(),
    val otherConsoleGames: List<NewGame> = emptyList(),
)
