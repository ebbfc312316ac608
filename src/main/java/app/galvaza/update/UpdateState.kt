/*
 * Closed set of update states, so `when` checks can cover every case; each state except Hidden
 * carries its release.
 */
package app.galvaza.update

sealed interface UpdateState {
    data object Hidden : UpdateState
    data class Offer(val release: LatestRelease) : UpdateState
    /**
     * Progress is reported as read out of total.
     */
    data class Downloading(val release: LatestRelease, val read: Long, val total: Long) : UpdateState
    data class NeedsPermission(val release: LatestRelease) : UpdateState
    data class Failed(val release: LatestRelease) : UpdateState
}
