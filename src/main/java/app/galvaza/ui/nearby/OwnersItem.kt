/*
 * Adds one lazy-list row per owner profile, keyed by id and showing its visibleLocation, where the
 * remembered lambda reports the id through onUser.
 */
package app.galvaza.ui.nearby

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

import app.galvaza.api.ApiPublicProfile

internal fun androidx.compose.foundation.lazy.LazyListScope.OwnersItem(
    items: List<ApiPublicProfile>,
    onUser: (String) -> Unit,
) = items(
    items = items,
    key = { it.id },
) { user ->
    UserRow(
        user,
        user.visibleLocation,
        remember(onUser, user) { { onUser(user.id) } },
    )
}
