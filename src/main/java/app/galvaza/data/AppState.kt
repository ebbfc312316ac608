package app.galvaza.data

import androidx.annotation.StringRes
import app.galvaza.api.ApiProfile

/** Which root screen the app shows, as [Session] resolves it. */
sealed interface AppState {
    data object Loading : AppState
    data object SignedOut : AppState
    /** The server refused this app version; only the download stays reachable. */
    data object UpdateRequired : AppState
    /** Signed in, but the profile is missing (null) or incomplete. */
    data class NeedsProfile(val profile: ApiProfile?) : AppState
    data class Ready(val profile: ApiProfile) : AppState
    data class Failed(@param:StringRes val messageRes: Int) : AppState
}
