/*
 * Adds one lazy-list entry per nearby match, keyed by the matched user's id, drawn as a UserCard
 * with the current profile.
 */
package app.galvaza.ui.nearby

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import app.galvaza.api.ApiProfile
import app.galvaza.api.NearbyMatch

internal fun androidx.compose.foundation.lazy.LazyListScope.NearbyMatchItem(
    items: List<NearbyMatch>,
    onUser: (String) -> Unit,
    profileDelegate: State<ApiProfile?>,
) = items(
    items = items,
    key = { it.user.id },
) { match ->
    val profile by profileDelegate
    // Remembering on onUser and match reuses one click lambda until either changes.
    UserCard(match.user, profile, remember(onUser, match) { { onUser(match.user.id) } })
}
