package app.galvaza.ui.nearby

import app.galvaza.data.NewGamesBell

// Runs the new-games bell check.
suspend fun checkNewGamesBell() {
    // Callers need a coroutine because this function is suspend.
    NewGamesBell.check()
}
