package app.galvaza.ui.nearby

import app.galvaza.api.NearbyMatch

// Opens the user of the given match by id.
class MatchUserClickAction(
    private val onUser: (String) -> Unit,
    private val match: NearbyMatch,
) : () -> Unit {
    /**
     * Reads match.user.id on each call, from the match captured at construction.
     */
    override fun invoke() = onUser(match.user.id)
}
