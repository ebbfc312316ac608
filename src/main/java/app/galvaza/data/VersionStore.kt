package app.galvaza.data

/** The per-install "last seen version" marker [WhatsNewManager] reads/writes. Version *string*, not a timestamp — see [WhatsNewManager]. */
interface VersionStore {
    /**
     * Null means no marker yet, and WhatsNewManager then treats every release as unseen.
     */
    var lastSeen: String?
}
