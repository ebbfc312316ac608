package app.galvaza.ui.nearby

import androidx.annotation.StringRes
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiPublicProfile
import app.galvaza.ui.sales.Acquire
import app.galvaza.ui.sales.acquireRoute

/**
 * A fresh state counts as loading; null errorRes or doneRes means no message, and with no user
 * loaded, acquire hands acquireRoute a null offer.
 */
data class UserUiState(
    val user: ApiPublicProfile? = null,
    val games: List<ApiGame> = emptyList(),
    val loading: Boolean = true,
    val asking: Boolean = false,
    val notFound: Boolean = false,
    @StringRes val errorRes: Int? = null,
    @StringRes val doneRes: Int? = null,
    val safetyReported: Boolean = false,
    /**
     * Whether the viewer has something to offer, passed to [acquireRoute]
     * when deciding the per-row Acquire action.
     */
    val canOffer: Boolean = false,
) {
    /**
     * Decide the per-row Acquire action from this person's share offer for
     * [gameId] and [canOffer], with no remote call.
     */
    fun acquire(gameId: String): Acquire = acquireRoute(user?.shareOffers?.get(gameId), canOffer)
}
