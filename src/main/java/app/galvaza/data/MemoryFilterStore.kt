/*
 * Holds toggles in a map that is lost with the object; keys never written read as null.
 */
package app.galvaza.data

/** Ephemeral in-memory implementation. */
class MemoryFilterStore : FilterStore {
    private val values = mutableMapOf<String, Boolean>()
    override fun read(key: String): Boolean? = values[key]
    override fun write(key: String, value: Boolean) {
        values[key] = value
    }

    override fun clear() {
        values.clear()
    }
}
