package app.galvaza.ui.nearby

import app.galvaza.api.NewGame
import java.time.LocalDate

/** A day's slice of the new-games feed. */
data class NewGamesDay(val day: LocalDate, val games: List<NewGame>)
