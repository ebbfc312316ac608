package app.galvaza.data

import java.time.Instant

/** In-memory implementation. */
class MemoryInstantStore(override var lastSeen: Instant? = null) : InstantStore
