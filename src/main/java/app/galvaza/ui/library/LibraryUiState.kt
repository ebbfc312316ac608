package app.galvaza.ui.library

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus

/**
 * Starts loading, with no profile, no games and nothing pending; games are grouped by status.
 */
data class LibraryUiState(
    val profile: ApiProfile? = null,
    val games: Map<GameStatus, List<ApiGame>> = emptyMap(),
    val loading: Boolean = true,
    val errorRes: Int? = null,
    val doneRes: Int? = null,
    /** Names of users asking to share. */
    val shareAskers: List<String> = emptyList(),
    /** Pending price entry, if any. */
    val priceEntry: PriceEntry? = null,
)
