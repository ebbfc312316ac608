/*
 * Screen state for a game's owner list; starts in loading with no error.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiPublicProfile

data class OwnersUiState(
    val game: ApiGame? = null,
    val owners: List<ApiPublicProfile> = emptyList(),
    val loading: Boolean = true,
    val errorRes: Int? = null,
)
