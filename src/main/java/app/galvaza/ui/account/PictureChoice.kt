package app.galvaza.ui.account

/** A picture choice: its [scope] and a [count]. */
data class PictureChoice(val scope: PictureScope, val count: Int)
