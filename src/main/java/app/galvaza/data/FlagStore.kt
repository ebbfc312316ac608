package app.galvaza.data

/** Key-value read of a single app-wide flag. */
interface FlagStore {
    /**
     * A single app-wide flag. Whether it persists depends on the implementation.
     */
    var seen: Boolean
}
