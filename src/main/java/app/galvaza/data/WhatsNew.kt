package app.galvaza.data

import android.content.Context

/** App-lifetime wiring: [init] swaps [manager] to one backed by [PrefsVersionStore] and runs [WhatsNewManager.recordLaunch]. */
object WhatsNew {
    var manager = WhatsNewManager(MemoryVersionStore("1.2.7"), "1.2.7")
        private set

    fun init(context: Context) {
        // The version string passed here must match the one given to the pre-init manager.
        manager = WhatsNewManager(PrefsVersionStore(context), "1.2.7")
        // Called after the swap so a seed lands in the persisted store.
        manager.recordLaunch(isFreshInstall(context))
    }
}
