package app.galvaza.ui.account

import android.graphics.Bitmap

/**
 * A game to choose pictures for. [cover] holds an already decoded bitmap, or null when there is
 * none.
 */
data class PictureGame(
    val name: String,
    val subtitle: String,
    val price: String?,
    val cover: Bitmap?,
)
