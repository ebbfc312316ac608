package app.galvaza.ui.library

/** A price to enter for a game, with an optional prefilled value. */
data class PriceEntry(val gameId: String, val target: String, val prefill: Int?)
