package app.galvaza.data

import android.content.Context
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives the "there are new games" dot. It compares the most recent share's arrival timestamp
 * against a "last seen" marker in [store], so the dot means "something new you haven't looked at
 * yet". [markSeen] clears it; a newer arrival re-lights it on the next [check].
 */
object NewGamesBell {
    /**
     * Starts dark and is only recomputed by check or markSeen; the dot state itself is never
     * persisted.
     */
    private val _hasNew = MutableStateFlow(false)
    val hasNew: StateFlow<Boolean> = _hasNew.asStateFlow()

    /** In memory until [init] wires the persisted store. */
    var store: InstantStore = MemoryInstantStore()

    /** Seam: how the newest share's arrival is fetched. */
    var latestArrival: suspend () -> String? = { Session.api.latestNewGameArrival() }

    /**
     * Replaces the store outright, so a marker written to the in-memory store before this call is
     * not carried over.
     */
    fun init(context: Context) {
        store = PrefsInstantStore(context)
    }

    /** Refresh the dot from the server. */
    suspend fun check() {
        try {
            _hasNew.value = showsDot(latestArrival(), store.lastSeen)
        } catch (e: CancellationException) {
            // Must stay ahead of the Exception catch, which would otherwise swallow this subclass
            // and stop cancellation from propagating.
            throw e // don't swallow cancellation
        } catch (e: Exception) {
            // Transient failure: keep the last-known dot state, never flicker it.
        }
    }

    /** Clear the dot and advance the "last seen" marker. */
    fun markSeen(at: Instant = Instant.now()) {
        // The marker is written before the dot is cleared.
        store.lastSeen = at
        _hasNew.value = false
    }

    /**
     * The one place the comparison lives: lit when there's a parseable [arrivedAt] that is strictly
     * newer than [lastSeen] (or there's any at all if nothing has ever been seen). Unparseable or
     * absent → dark.
     */
    fun showsDot(arrivedAt: String?, lastSeen: Instant?): Boolean {
        // Both a null string and a failed Instant.parse end up dark. A value without an ISO-8601
        // offset or zone fails to parse.
        val arrival = arrivedAt?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return false
        val seen = lastSeen ?: return true
        // Strictly after, so an arrival equal to the marker stays dark.
        return arrival.isAfter(seen)
    }
}
