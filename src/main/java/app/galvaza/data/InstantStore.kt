package app.galvaza.data

import java.time.Instant

/** Key-value read of the "last seen" marker. */
interface InstantStore {
    /**
     * Null means no marker has been recorded yet.
     */
    var lastSeen: Instant?
}
