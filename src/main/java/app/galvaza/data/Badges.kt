package app.galvaza.data

import app.galvaza.api.Markers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The counts behind the exchanges badge: incoming exchanges and unread chats. */
object Badges {
    private val _state = MutableStateFlow(Markers())
    val state: StateFlow<Markers> = _state.asStateFlow()

    /**
     * Fetches the counts. Callers launch it without a guard, so a failure keeps the last counts
     * instead of escaping; cancellation still propagates.
     */
    suspend fun refresh() {
        try {
            _state.value = Session.api.markers()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }
}
