package app.galvaza.ui.account

import app.galvaza.model.Console
import app.galvaza.model.ConsoleFamily
import app.galvaza.model.family

/** Which games a picture choice covers: every game, or just those on one console family. */
sealed interface PictureScope {
    data object All : PictureScope

    data class Family(val family: ConsoleFamily) : PictureScope

    /** Whether [console] sits in this scope. A missing console matches only [All]. */
    fun includes(console: Console?): Boolean =
        when (this) {
            // All ignores the console, so it also matches a null one; Family needs a console in
            // that family.
            All -> true
            is Family -> console?.family == family
        }
}
