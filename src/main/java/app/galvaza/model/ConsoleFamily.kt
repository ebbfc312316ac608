/*
 * Names three console makers, each with a string resource for its title; Console.family maps each
 * console to one of them, or null for Sega.
 */
package app.galvaza.model

import androidx.annotation.StringRes
import app.galvaza.R

/**
 * Groups [Console] entries by maker.
 */
enum class ConsoleFamily(@param:StringRes val title: Int) {
    PLAYSTATION(R.string.console_family_playstation),
    XBOX(R.string.console_family_xbox),
    NINTENDO(R.string.console_family_nintendo),
}
