package app.galvaza.ui.nearby

import app.galvaza.api.ApiPublicProfile

// Opens the given user by id.
class UserClickAction(
    private val onUser: (String) -> Unit,
    private val user: ApiPublicProfile,
) : () -> Unit {
    /**
     * Sends the id of the profile captured at construction to onUser.
     */
    override fun invoke() = onUser(user.id)
}
