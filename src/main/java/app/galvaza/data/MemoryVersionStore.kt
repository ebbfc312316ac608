package app.galvaza.data

/** In-memory implementation. */
class MemoryVersionStore(override var lastSeen: String? = null) : VersionStore
