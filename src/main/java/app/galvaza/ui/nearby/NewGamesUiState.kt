package app.galvaza.ui.nearby

import androidx.annotation.StringRes
import app.galvaza.api.NewGame
import app.galvaza.api.NewGameLists
import java.time.Instant
import java.time.ZoneId

/**
 * loading starts true so the first frame shows progress before any list arrives.
 */
data class NewGamesUiState(
    val lists: NewGameLists? = null,
    val loading: Boolean = true,
    @StringRes val errorRes: Int? = null,
    val filter: NewGamesFilter = NewGamesFilter.ALL,
    /** The other-consoles section stays collapsed until it is asked for. */
    val showsOtherConsoles: Boolean = false,
) {
    /**
     * Only WISHLIST narrows the list; every other filter returns all games, never the
     * other-console ones.
     */
    private fun games(filter: NewGamesFilter): List<NewGame> {
        val all = lists?.games.orEmpty()
        return if (filter == NewGamesFilter.WISHLIST) all.filter { it.wishlisted } else all
    }

    /** Groups games by their arrival day in [zone], newest first. */
    fun days(
        filter: NewGamesFilter,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<NewGamesDay> = games(filter)
        .sortedByDescending { arrival(it) }
        .groupBy { game -> arrival(game).atZone(zone).toLocalDate() }
        .map { (day, dayGames) -> NewGamesDay(day, dayGames) }
        .sortedByDescending { it.day }

    fun count(filter: NewGamesFilter): Int = games(filter).size

    /** Other-console games only show up under the ALL filter. */
    fun hiddenOtherConsoleCount(filter: NewGamesFilter): Int {
        // Once expanded, nothing is hidden, because shownOtherConsoleGames returns those games
        // instead.
        if (showsOtherConsoles) return 0
        return if (filter == NewGamesFilter.ALL) lists?.otherConsoleGames.orEmpty().size else 0
    }

    fun shownOtherConsoleGames(filter: NewGamesFilter): List<NewGame> {
        if (!showsOtherConsoles || filter != NewGamesFilter.ALL) return emptyList()
        return lists?.otherConsoleGames.orEmpty().sortedByDescending { arrival(it) }
    }

    /**
     * With newest-first sorting, games with an unparseable timestamp end up last, in the epoch's
     * day group.
     */
    companion object {
        /** Unparseable timestamps fall back to the epoch. */
        fun arrival(game: NewGame): Instant =
            runCatching { Instant.parse(game.arrivedAt) }.getOrDefault(Instant.EPOCH)
    }
}
