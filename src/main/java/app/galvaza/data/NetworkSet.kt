package app.galvaza.data

/**
 * Live set of network ids that have internet; connected while any is in it.
 */
class NetworkSet {
    private val withInternet = mutableSetOf<String>()

    val connected: Boolean get() = withInternet.isNotEmpty()

    fun capabilities(id: String, hasInternet: Boolean) {
        // The same id can be added again or removed later. A set ignores duplicates.
        if (hasInternet) withInternet.add(id) else withInternet.remove(id)
    }

    fun lost(id: String) {
        withInternet.remove(id)
    }

    /** Replaces the set with the ids whose value is true. */
    fun reset(ids: Map<String, Boolean>) {
        withInternet.clear()
        // Ids mapped to false are left out, so an empty or all-false map means disconnected.
        ids.filterValues { it }.keys.forEach { withInternet.add(it) }
    }
}
