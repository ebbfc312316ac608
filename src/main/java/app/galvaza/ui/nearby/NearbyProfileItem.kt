/*
 * Adds one lazy-list entry per public profile, keyed by its id, drawn as a UserCard with the
 * current profile.
 */
package app.galvaza.ui.nearby

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile

internal fun androidx.compose.foundation.lazy.LazyListScope.NearbyProfileItem(
    items: List<ApiPublicProfile>,
    onUser: (String) -> Unit,
    profileDelegate: State<ApiProfile?>,
) = items(
    items = items,
    key = { it.id },
) { user ->
    val profile by profileDelegate
    // Remembering on onUser and user reuses one click lambda until either changes.
    UserCard(user, profile, remember(onUser, user) { { onUser(user.id) } })
}
