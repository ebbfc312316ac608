package app.galvaza.ui.nearby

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
    count = items.size,
    key = NearbyProfileKey({ it.id }, items),
    contentType = NearbyProfileContentType(NearbyNullContentType, items),
) { index ->
    val user = items[index]
    val profile by profileDelegate
    // Click lambda survives recomposition until onUser or user changes.
    UserCard(user, profile, remember(onUser, user) { UserClickAction(onUser, user) })
}
