package app.galvaza.ui.profilecode

import app.galvaza.api.ApiProfile

/** What this account can show as its profile link, derived from the profile. */
internal sealed interface MyCode {
    /** No username picked — there is nothing to link to yet. */
    data object NeedsUsername : MyCode

    /** Picked, but the server did not send a shareable URL. */
    data object Unavailable : MyCode

    /** Shareable. [link] is the profile link URL sent by the server. */
    data class Code(val link: String) : MyCode

    companion object {
        fun of(profile: ApiProfile?): MyCode = when {
            // Checked first, so a null profile or a blank username gives NeedsUsername even when a
            // link URL is present.
            profile?.username.isNullOrBlank() -> NeedsUsername
            profile?.profileLinkUrl.isNullOrBlank() -> Unavailable
            else -> Code(profile!!.profileLinkUrl!!)
        }
    }
}
