package app.galvaza.ui.setup

import androidx.annotation.StringRes
import app.galvaza.api.CityOptions

/** Everything the manual-setup screen renders/gates on, so the ViewModel is
 *  a single flow the composable just collects — no view-model scattering. */
data class SetupUiState(
    val username: String = "",
    val usernameLocked: Boolean = false,
    val usernameCheck: UsernameCheck = UsernameCheck.IDLE,
    val options: CityOptions? = null,
    val location: LocationChoice = LocationChoice(),
    val consoles: Set<String> = emptySet(),
    val saving: Boolean = false,
    @StringRes val errorRes: Int? = null,
) {
    /** Locked-in usernames (the read-only SSO one) never re-check. */
    val usernameOk: Boolean
        get() = usernameLocked || usernameCheck == UsernameCheck.AVAILABLE

    /**
     * False while options is null; once they load, true only when location::toLocation returns a
     * non-null value for them, so canSave waits on both.
     */
    val hasLocation: Boolean
        get() = options?.let(location::toLocation) != null

    /** Username, location and at least one console are all required. */
    val canSave: Boolean
        get() = usernameOk && hasLocation && consoles.isNotEmpty() && !saving
}
