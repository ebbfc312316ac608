/*
 * Click handler that passes the held user's id to onUser when invoked.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiPublicProfile

internal class OwnerProfileClick(
    private val onUser: (String) -> Unit,
    private val user: ApiPublicProfile,
) : () -> Unit {
    override fun invoke() = onUser(user.id)
}
