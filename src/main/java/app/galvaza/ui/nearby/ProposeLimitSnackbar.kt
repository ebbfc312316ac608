package app.galvaza.ui.nearby

import androidx.compose.material3.SnackbarHostState

/** Shows the limit notice. Suspending — call inside an effect. */
internal suspend fun proposeLimitSnackbar(snackbar: SnackbarHostState, limitText: String) {
    // Suspends until the snackbar is dismissed or times out. Cancelling the caller removes it.
    snackbar.showSnackbar(limitText)
}
