@file:JvmName("ConsoleKt")

package app.galvaza.model

/**
 * The family a console belongs to, or null for the Sega consoles, which
 * have no family.
 */
val Console.family: ConsoleFamily?
    get() = when (this) {
        // The when has no else branch, so a new Console entry won't compile until it is placed in
        // a branch here.
        Console.PS, Console.PS2, Console.PS3, Console.PS4, Console.PS5,
        Console.PSP, Console.PSVITA -> ConsoleFamily.PLAYSTATION
        Console.XBOXOG, Console.XBOX360, Console.XBOXONE, Console.XBOXSERIES ->
            ConsoleFamily.XBOX
        Console.NES, Console.SNES, Console.N64, Console.GAMEBOY,
        Console.GAMEBOYCOLOR, Console.GAMEBOYADVANCE, Console.NDS,
        Console.DSI, Console.N3DS, Console.GAMECUBE, Console.WII,
        Console.WIIU, Console.NINTENDOSWITCH, Console.SWITCH2 ->
            ConsoleFamily.NINTENDO
        Console.GENESIS, Console.DREAMCAST, Console.SATURN,
        Console.MASTERSYSTEM, Console.GAMEGEAR -> null
    }
