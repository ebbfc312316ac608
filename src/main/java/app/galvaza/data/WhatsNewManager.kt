package app.galvaza.data

/**
 * Per-install "what's new" seen-tracking. Tracks one marker, [store]'s lastSeen — the version
 * whose highlights the user has already been shown, or absent before the first launch-record.
 */
class WhatsNewManager(
    private val store: VersionStore,
    private val currentVersion: String,
    private val releases: List<WhatsNewRelease> = WhatsNewRelease.all,
) {
    /**
     * Set by [noteOpenedFromLink], cleared by [visitEnded]. While set, [releasesToPresent] returns
     * `null` and leaves the marker untouched.
     */
    var suppressedThisVisit: Boolean = false
        /**
         * Held only in memory, so a new manager instance starts unsuppressed.
         */
        private set

    /**
     * Seed [store]'s marker on a brand-new install, so the very first launch shows no sheet. Only
     * acts when there is *no* marker yet AND [freshInstall] ([isFreshInstall]) is `true`.
     */
    fun recordLaunch(freshInstall: Boolean) {
        // An upgrade with no marker keeps it null, so every release shows on first present.
        if (store.lastSeen == null && freshInstall) markSeen()
    }

    /** Every release whose version is at or below [currentVersion], newest first. */
    fun getAllReleases(): List<WhatsNewRelease> =
        releases
            .filter { WhatsNewRelease.compare(it.version, currentVersion) <= 0 }
            .sortedWith { a, b -> WhatsNewRelease.compare(b.version, a.version) }

    /** Releases newer than [store]'s marker, newest first; every release when there is no marker yet. */
    fun getUnseenReleases(): List<WhatsNewRelease> {
        val lastSeen = store.lastSeen ?: return getAllReleases()
        // The comparison is strictly greater, so the marker's own release compares equal and is
        // dropped.
        return getAllReleases().filter { WhatsNewRelease.compare(it.version, lastSeen) > 0 }
    }

    /** Advance the marker to [currentVersion]. */
    fun markSeen() {
        store.lastSeen = currentVersion
    }

    /** The app was opened from a link — hold off presenting the sheet this visit. */
    fun noteOpenedFromLink() {
        suppressedThisVisit = true
    }

    /** The link-opened visit ended. */
    fun visitEnded() {
        suppressedThisVisit = false
    }

    /**
     * The releases the sheet should show right now:
     *
     * - During a link-opened visit: `null`, without touching the marker.
     * - Otherwise: marks the current version seen and returns the unseen releases, or `null` when
     *   there are none.
     */
    fun releasesToPresent(): List<WhatsNewRelease>? {
        // Returns before marking, so the unseen releases are still pending on the next visit.
        if (suppressedThisVisit) return null // a link-opened visit: no advance, no mark.
        // Must be read before markSeen; otherwise the list would always be empty.
        val unseen = getUnseenReleases()
        // Marks the version seen even when nothing is unseen.
        markSeen()
        return unseen.ifEmpty { null }
    }
}
