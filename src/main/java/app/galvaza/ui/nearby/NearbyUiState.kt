package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiPublicProfile
import app.galvaza.api.NearbyMatch
import app.galvaza.ui.sales.sellOnlyGameIds

/**
 * One screen state for the whole Nearby experience: the [games], the [matches] for the query and
 * filters, and the [users] whose profiles are used to resolve game ids.
 */
data class NearbyUiState(
    val games: List<ApiGame> = emptyList(),
    val matches: List<NearbyMatch> = emptyList(),
    val users: List<ApiPublicProfile> = emptyList(),
    val query: String = "",
    val onlyMyConsoles: Boolean = false,
    val showSellOnly: Boolean = false,
    // OFF by default.
    val showWishlisted: Boolean = false,
    val keptWishlisted: Set<String> = emptySet(),
    val loading: Boolean = true,
    val errorRes: Int? = null,
    val loadFailedRes: Int? = null,
) {
    // Game ids that are sell-only, built from the loaded games and every known user (listed users
    // plus the users of the matches), keyed by user id.
    val sellOnlyIds: Set<String> by lazy {
        // Computed once per instance; each copy() recomputes it. Declared in the body, so it stays
        // out of equals, hashCode and toString.
        val rosterUsers = users + matches.map { it.user }
        // associateBy keeps the last entry per id, so a match's user replaces a listed user with
        // the same id.
        sellOnlyGameIds(games, rosterUsers.associateBy { it.id })
    }
}
