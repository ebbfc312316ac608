package app.galvaza.ui.profilecode

import app.galvaza.api.ApiPublicProfile

/**
 * What a profile link should DO once the profile has been looked up.
 */
sealed interface ProfileLinkOutcome {
    /** No such account. */
    data object NotFound : ProfileLinkOutcome

    /** Your own link — there's nothing to follow; open your own library. */
    data object OwnLibrary : ProfileLinkOutcome

    /**
     * Open this person's page. [askFavourite] drives the favourite switch — only offered for a
     * scan, and only while not already favourited and not on either side's block list.
     */
    data class Profile(val userId: String, val askFavourite: Boolean) : ProfileLinkOutcome

    companion object {
        /** You, or them? A null [currentUserId] matches no profile id and so lands on Profile. */
        fun resolve(
            profile: ApiPublicProfile?,
            currentUserId: String?,
            scanned: Boolean,
        ): ProfileLinkOutcome =
            when {
                // Checked first, so the id comparison below only runs on a real profile.
                profile == null -> NotFound
                // Checked before Profile, so your own link never reaches the favourite prompt,
                // whatever its favourite or block flags say.
                profile.id == currentUserId -> OwnLibrary
                else ->
                    Profile(
                        userId = profile.id,
                        askFavourite = scanned && !profile.isFavorite && !profile.blockedMe && !profile.blockedByMe,
                    )
            }
    }
}
