package app.galvaza.data

/** En memoria: arranca limpio o ya sembrado. */
class MemoryFlagStore(override var seen: Boolean = false) : FlagStore
