package app.galvaza.api

import kotlinx.serialization.Serializable

/** A game that arrived, with its arrival time and whether it is wishlisted. */
@Serializable
data class NewGame(
    val game: ApiGame,
    val arrivedAt: String,
    val wishlisted: Boolean = false,
)
