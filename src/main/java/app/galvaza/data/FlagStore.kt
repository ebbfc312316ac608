package app.galvaza.data

/** Key-value lectura de un flag único de la app. */
interface FlagStore {
    /**
     * A single app-wide flag. Whether it persists depends on the implementation.
     */
    var seen: Boolean
}
