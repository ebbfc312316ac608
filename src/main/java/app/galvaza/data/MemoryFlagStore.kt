package app.galvaza.data

/** In memory: starts unset or already seeded. */
class MemoryFlagStore(override var seen: Boolean = false) : FlagStore
