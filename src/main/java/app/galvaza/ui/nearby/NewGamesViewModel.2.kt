package app.galvaza.ui.nearby

import app.galvaza.api.NewGameLists
import java.time.Instant

/**
 * Newest arrival across the games and other-console games; null when there is
 * none or it is only the [Instant.EPOCH] placeholder.
 */
internal fun latestArrival(lists: NewGameLists): Instant? {
    // Empty lists give null here; EPOCH is dropped only after taking the max, so it yields null
    // only when no game has a later arrival.
    val latest = (lists.games + lists.otherConsoleGames).maxOfOrNull { NewGamesUiState.arrival(it) }
    return latest?.takeUnless { it == Instant.EPOCH }
}
