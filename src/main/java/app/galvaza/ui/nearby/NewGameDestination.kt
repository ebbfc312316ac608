package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

/**
 * Where tapping a "new nearby" entry goes: the single nearby owner when there is exactly one,
 * otherwise the game's list of owners.
 */
sealed interface NewGameDestination {
    data class Owner(val userId: String) : NewGameDestination
    data class Owners(val gameId: String) : NewGameDestination

    companion object {
        fun of(game: ApiGame): NewGameDestination {
            // Zero owners or more than one both give null, so both lead to the owners list.
            val other = game.nearbyOwnerIds.singleOrNull()
            return if (other != null) Owner(other) else Owners(game.id)
        }
    }
}
