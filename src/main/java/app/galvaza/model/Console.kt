package app.galvaza.model

/**
 * Known consoles. Each entry may carry several IGDB platform ids; the first
 * one is the primary [id].
 */
enum class Console(val ids: List<String>, val fullName: String, val shortName: String) {
    XBOXONE(listOf("49"), "Xbox One", "Xbox One"),
    XBOXSERIES(listOf("169"), "Xbox Series X", "Series X"),
    PS5(listOf("167"), "PlayStation 5", "PS5"),
    XBOX360(listOf("12"), "Xbox 360", "Xbox 360"),
    XBOXOG(listOf("11"), "Xbox", "Xbox"),
    N3DS(listOf("37"), "Nintendo 3DS", "3DS"),
    PS4(listOf("48"), "PlayStation 4", "PS4"),
    NINTENDOSWITCH(listOf("130"), "Nintendo Switch", "Switch"),
    PSVITA(listOf("46"), "PlayStation Vita", "Vita"),
    PSP(listOf("38"), "PlayStation Portable", "PSP"),
    PS(listOf("7"), "PlayStation", "PS1"),
    PS2(listOf("8"), "PlayStation 2", "PS2"),
    PS3(listOf("9"), "PlayStation 3", "PS3"),
    GAMECUBE(listOf("21"), "Nintendo GameCube", "GameCube"),
    WII(listOf("5"), "Nintendo Wii", "Wii"),
    WIIU(listOf("41"), "Nintendo Wii U", "WiiU"),
    NDS(listOf("20"), "Nintendo DS", "DS"),
    SWITCH2(listOf("508"), "Nintendo Switch 2", "Switch 2"),
    GAMEBOY(listOf("33"), "Game Boy", "Game Boy"),
    GAMEBOYCOLOR(listOf("22"), "Game Boy Color", "GBC"),
    GAMEBOYADVANCE(listOf("24"), "Game Boy Advance", "GBA"),
    DSI(listOf("159"), "Nintendo DSi", "DSi"),
    NES(listOf("18", "99"), "Nintendo Entertainment System", "NES"),
    SNES(listOf("19", "58"), "Super Nintendo Entertainment System", "SNES"),
    GENESIS(listOf("29"), "Sega Genesis", "Genesis"),
    DREAMCAST(listOf("23"), "Sega Dreamcast", "Dreamcast"),
    N64(listOf("4"), "Nintendo 64", "N64"),
    SATURN(listOf("32"), "Sega Saturn", "Saturn"),
    MASTERSYSTEM(listOf("64"), "Sega Master System", "Master System"),
    GAMEGEAR(listOf("35"), "Sega Game Gear", "Game Gear");

    /**
     * Throws if ids is empty, so every entry needs at least one id.
     */
    val id: String get() = ids.first()

    /**
     * Every console whose games run on this one. Consoles without a
     * backwards-compatibility entry only play themselves.
     */
    val plays: List<Console> get() = backCompat[this] ?: listOf(this)

    /**
     * selectable holds all 30 entries in its own order, independent of declaration order.
     */
    companion object {
        /** The consoles the selection menu offers, in display order. */
        val selectable: List<Console> = listOf(
            SWITCH2, PS5, XBOXSERIES,
            NINTENDOSWITCH, PS4, XBOXONE, N3DS, PSVITA,
            WIIU, PS3, XBOX360, WII, DSI, NDS, PSP,
            GAMECUBE, XBOXOG, PS2, GAMEBOYADVANCE, DREAMCAST, PS, N64, SATURN,
            GAMEBOYCOLOR, SNES, GENESIS, GAMEBOY, GAMEGEAR, NES, MASTERSYSTEM,
        )

        // Lookups are not transitive: WIIU lists WII but not GAMECUBE. Each list must name every
        // console it plays directly, including the key itself, or that console stops matching its
        // own games.
        private val backCompat: Map<Console, List<Console>> by lazy {
            mapOf(
                // Microsoft
                XBOXSERIES to listOf(XBOXONE, XBOXSERIES),
                // Nintendo
                WIIU to listOf(WII, WIIU),
                WII to listOf(GAMECUBE, WII),
                // Switch 2 plays Switch 1 titles.
                SWITCH2 to listOf(SWITCH2, NINTENDOSWITCH),
                N3DS to listOf(N3DS, NDS, DSI),
                DSI to listOf(DSI, NDS),
                NDS to listOf(NDS, GAMEBOYADVANCE),
                GAMEBOYADVANCE to listOf(GAMEBOYADVANCE, GAMEBOYCOLOR, GAMEBOY),
                GAMEBOYCOLOR to listOf(GAMEBOYCOLOR, GAMEBOY),
                // Sony
                PS5 to listOf(PS4, PS5),
                PS3 to listOf(PS3, PS),
                PS2 to listOf(PS2, PS),
            )
        }

        // Matches any of an entry's ids, so "99" resolves to NES. If two entries shared an id, the
        // earlier declared one would win.
        fun of(id: String): Console? = entries.firstOrNull { id in it.ids }

        /** Human label for a platform IGDB id, falling back to the raw id. */
        fun shortName(id: String): String = of(id)?.shortName ?: id

        /**
         * Can a game released on [platformId] run on any of the user's [consoleIds]?
         *
         * Checks every console in each known owned console's [plays] list, then
         * falls back to [XboxBackCompat] for each owned id.
         */
        fun canPlay(igdbId: Int, platformId: String, consoleIds: List<String>): Boolean {
            // Unknown ids are dropped here, but they still reach the disc fallback below, which
            // uses the raw list.
            val owned = consoleIds.mapNotNull(::of)
            // Checks every id of each playable console, so a NES game listed under "99" counts. An
            // empty consoleIds list returns false.
            if (owned.any { it.plays.any { console -> platformId in console.ids } }) return true
            // Per-title fallback for disc back-compat
            return consoleIds.any { XboxBackCompat.discPlays(igdbId, platformId, it) }
        }
    }
}
