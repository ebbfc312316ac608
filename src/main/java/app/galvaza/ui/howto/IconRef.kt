package app.galvaza.ui.howto

import androidx.compose.ui.graphics.vector.ImageVector

/** An icon: a drawable resource or a vector. */
internal sealed interface IconRef {
    /**
     * Drawable resource id; the sealed type lets a `when` cover both cases exhaustively.
     */
    data class Res(val id: Int) : IconRef
    data class Vector(val image: ImageVector) : IconRef
}
