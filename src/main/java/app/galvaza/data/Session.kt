package app.galvaza.data

import app.galvaza.api.ApiClient
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ProfilePatch
import app.galvaza.auth.AuthManager
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object Session {
    private val _state = MutableStateFlow<AppState>(AppState.Loading)
    val state: StateFlow<AppState> = _state.asStateFlow()
    private val _profile = MutableStateFlow<ApiProfile?>(null)
    val profile: StateFlow<ApiProfile?> = _profile.asStateFlow()

    /** Latched when the server reports the account suspended. */
    private val _suspended = MutableStateFlow(false)
    val suspended: StateFlow<Boolean> = _suspended.asStateFlow()

    var api: ApiClient = ApiClient.shared

    /**
     * Guarded by `gamesLock`; a `Mutex` lets callers suspend rather than block a thread.
     */
    private val games = mutableMapOf<String, ApiGame>()
    private val gamesLock = Mutex()

    /** Bumps whenever a response is applied.  `load()`, its time-zone sync and
     *  `refresh()` snapshot it and decline their write if any other response
     *  landed while their request was in flight. */
    private val applied = AtomicLong()

    /** Minimum interval between non-forced `refresh()` fetches. */
    const val REFRESH_AFTER_MS = 5_000L
    /**
     * Read in `refresh()` outside the monitor and written inside `apply`, so writes must be
     * visible across threads.
     */
    @Volatile
    private var lastFreshAt = 0L

    /** Time source for the refresh floor. */
    var clock: () -> Long = System::currentTimeMillis

    /** Resolve the signed-in user to the right screen.  The kill switch
     *  (`UpdateRequired`) is honored before anything else. */
    suspend fun load(uid: String?) {
        // Once the update wall is up, neither sign-in nor sign-out may replace it.
        if (_state.value == AppState.UpdateRequired) return
        if (uid == null) {
            // A departed session's nearby filters leave with it.
            if (endsSession(_state.value)) NearbyFilters.clear()
            signedOut()
            // Cached games belong to the signed-out account.
            gamesLock.withLock { games.clear() }
            return
        }
        _state.value = AppState.Loading
        val before = applied.get()
        try {
            val p = api.me()
            // A sign-out or another response that landed while the request was in flight wins.
            synchronized(this) {
                if (applied.get() != before) return
                apply(p)
            }
            // Runs after `apply` because `syncTimeZone` acts only in the `Ready` state.
            p?.let { syncTimeZone(it) }
        } catch (e: CancellationException) {
            // A cancelled caller must unwind, not paint a failure screen.
            throw e
        } catch (e: Exception) {
            // A kill switch or sign-out latched mid-flight must win over
            // the failure screen.
            if (_state.value != AppState.UpdateRequired &&
                _state.value != AppState.SignedOut
            ) {
                _state.value = AppState.Failed(e.messageRes())
            }
        }
    }

    /** Send the device's zone when it differs from the server's copy.
     *  Runs only once the profile is `Ready`.  Best-effort: a failure
     *  is dropped; cancellation propagates. */
    private suspend fun syncTimeZone(p: ApiProfile) {
        if (_state.value !is AppState.Ready) return
        val local = TimeZone.getDefault().id
        timeZoneToSend(p.timeZone, local)?.let { tz ->
            val before = applied.get()
            try {
                applyIfUnchanged(before, api.updateMe(ProfilePatch(timeZone = tz)))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Transient — retried on the next load.
            }
        }
    }

    /** Background refetch on foreground resume.  Debounced by
     *  `REFRESH_AFTER_MS` unless forced.  Declines to write when another
     *  response landed mid-flight or when the app is no longer `Ready`. */
    suspend fun refresh(force: Boolean = false) {
        if (_state.value !is AppState.Ready) return
        val now = clock()
        if (!force && now - lastFreshAt < REFRESH_AFTER_MS) return
        // Taken before the request, so any response applied while the fetch is in flight (a save,
        // a load, a sign-out) changes the counter and makes this result be discarded.
        val before = applied.get()
        val p = try {
            api.me()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // A failed resume fetch is not worth painting over a
            // settled app.
            return
        } ?: return
        applyIfUnchanged(before, p)
    }

    @Synchronized
    private fun applyIfUnchanged(before: Long, p: ApiProfile) {
        // Re-check under the same lock: a response applied mid-flight
        // must never be overwritten by this older snapshot.
        if (applied.get() == before && _state.value is AppState.Ready) apply(p)
    }

    @Synchronized
    private fun signedOut() {
        // Bumped under the same monitor as `applyIfUnchanged`, so a refresh already in flight
        // cannot restore the signed-out profile.
        applied.incrementAndGet()
        _profile.value = null
        _state.value = AppState.SignedOut
    }

    /** Map a profile response onto the app state. */
    @Synchronized
    fun apply(p: ApiProfile?) {
        // Every applied response or sign-out bumps this, which is what lets an older in-flight
        // `refresh()` detect it lost the race.
        applied.incrementAndGet()
        // Any applied response resets the debounce, a save included. If apply ran at 10_000, a
        // refresh at 13_000 is skipped (3_000 < 5_000) and one at 15_000 fetches.
        lastFreshAt = clock()
        _profile.value = p
        // The update wall wins over any profile state.
        if (_state.value == AppState.UpdateRequired) return
        _state.value = when {
            p == null -> AppState.NeedsProfile(null)
            !p.isComplete -> AppState.NeedsProfile(p)
            else -> AppState.Ready(p)
        }
    }

    /** Create the profile if none is known yet, then write the patch
     *  together with the device's time zone. */
    suspend fun saveProfile(username: String, patch: ProfilePatch): ApiProfile {
        // No known profile means the account has none yet, so it is created before the patch is
        // written.
        if (_profile.value == null) apply(api.createMe(username))
        val tz = TimeZone.getDefault().id
        val result = api.updateMe(patch.copy(timeZone = tz))
        apply(result)
        return result
    }

    /** Write via the session's authenticated [ApiClient] and apply the
     *  returned profile.  Cancellation propagates. */
    suspend fun update(write: suspend (ApiClient) -> ApiProfile): ApiProfile {
        val result = write(api)
        apply(result)
        return result
    }

    /** Resolve game ids through the cache, fetching the missing ones.
     *  Order follows `ids`; ids that don't resolve are dropped. */
    suspend fun games(ids: List<String>): List<ApiGame> {
        // The lock is not held across the network call, so other cache readers are not blocked
        // while it runs.
        val missing = gamesLock.withLock { ids.filter { it !in games } }
        if (missing.isNotEmpty()) {
            val fetched = api.games(missing)
            gamesLock.withLock { fetched.forEach { g -> games[g.id] = g } }
        }
        // Ids the fetch did not return are dropped, and a repeated id yields a repeated entry.
        return gamesLock.withLock { ids.mapNotNull { games[it] } }
    }

    /** Seed the cache with a game the caller already fetched, so a later
     *  [games] lookup doesn't re-fetch it. */
    suspend fun remember(game: ApiGame) { gamesLock.withLock { games[game.id] = game } }

    /** Drop the session and forget the nearby filters. */
    fun signOut() {
        NearbyFilters.clear()
        AuthManager.signOut()
    }

    /** The account was reported suspended: latch the prompt and end
     *  the session. */
    fun accountSuspended() {
        // Set before sign-out so the prompt is still latched when the state changes.
        _suspended.value = true
        NearbyFilters.clear()
        AuthManager.signOut()
    }

    /** Dismissal of the suspension prompt. */
    fun suspensionShown() {
        _suspended.value = false
    }

    /** Latched when the update-required signal is seen. */
    fun updateRequired() {
        _state.value = AppState.UpdateRequired
    }
}
