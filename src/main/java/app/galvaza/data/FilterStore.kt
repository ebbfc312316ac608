package app.galvaza.data

/** Basic key-value store for toggle filter values. */
interface FilterStore {
    /**
     * Null means no value is stored for the key. Callers supply the default.
     */
    fun read(key: String): Boolean?
    fun write(key: String, value: Boolean)
    fun clear()
}
