package app.galvaza.ui.nearby

import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus

/**
 * The data for [NobodyNearby], derived from the profile: every "should this
 * row show, what does it say" decision lives here, away from the Compose
 * rendering.
 */
internal data class NobodyNearbyContent(
    /** null when the profile has no city or its name is blank. */
    val city: String?,
    /** null without a username or profile link; the invite button is hidden then. */
    val inviteLink: String?,
    val publicPage: Boolean,
    /** does the picture share row have anything to share, at all. */
    val hasGamesForShare: Boolean,
) {
    companion object {
        /**
         * A null profile gives no city, no invite link and both flags false. The invite link also
         * needs a non-blank username. The public page needs both the flag and a non-blank URL.
         */
        fun of(profile: ApiProfile?): NobodyNearbyContent = NobodyNearbyContent(
            city = profile?.city?.name?.takeIf { it.isNotBlank() },
            inviteLink = profile?.profileLinkUrl?.takeIf { !profile.username.isNullOrBlank() && it.isNotBlank() },
            publicPage = profile?.publicProfile == true && profile.publicPageUrl?.isNotBlank() == true,
            hasGamesForShare = profile?.gamesWith(GameStatus.SHARED)?.isNotEmpty() == true,
        )
    }
}
