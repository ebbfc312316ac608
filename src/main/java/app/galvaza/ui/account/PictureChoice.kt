package app.galvaza.ui.account

/** A picture choice: its [scope] and a [count]. */
internal data class PictureChoice(val scope: PictureScope, val count: Int)
