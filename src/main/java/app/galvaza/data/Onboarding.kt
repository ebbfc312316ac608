package app.galvaza.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Whether the onboarding flow shows. Backed by [FlagStore]. It shows only on a fresh install,
 * until [finish] sets the flag.
 */
object Onboarding {
    private var store: FlagStore = MemoryFlagStore(true)

    /**
     * False until start runs, so nothing shows before wiring.
     */
    private val _showing = MutableStateFlow(false)
    val showing: StateFlow<Boolean> = _showing.asStateFlow()

    /** App-lifetime wiring: persisted store, and "fresh install" = the install and update times are equal. */
    fun init(context: Context) = start(PrefsFlagStore(context), isFreshInstall(context))

    /** Wires [store] and recomputes [showing] from it and [freshInstall]. */
    fun start(store: FlagStore, freshInstall: Boolean) {
        this.store = store
        // Computed once here; later changes to the store do not re-show it.
        _showing.value = shouldShow(store.seen, freshInstall)
    }

    /** Mark the flag and dismiss. */
    fun finish() {
        // The flag is persisted before dismissing, so a restart right after finish does not show
        // it again.
        store.seen = true
        _showing.value = false
    }

    /** The one place the rule lives: show on fresh install iff not previously seen. */
    fun shouldShow(seen: Boolean, freshInstall: Boolean): Boolean = !seen && freshInstall
}
