package app.galvaza.ui.nearby

import androidx.compose.runtime.remember

import app.galvaza.api.ApiPublicProfile

internal fun androidx.compose.foundation.lazy.LazyListScope.OwnersItem(
    items: List<ApiPublicProfile>,
    onUser: (String) -> Unit,
) = items(
    count = items.size,
    key = OwnersKey({ it.id }, items),
    contentType = OwnersContentType(OwnersNullContentType, items),
) { index ->
    val user = items[index]
    val visibleLocation = user.visibleLocation
    UserRow(
        user,
        visibleLocation,
        remember(onUser, user) { OwnerProfileClick(onUser, user) },
    )
}
