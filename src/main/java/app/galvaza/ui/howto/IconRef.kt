package app.galvaza.ui.howto

import androidx.compose.ui.graphics.vector.ImageVector

/** Icono: recurso drawable o vector. */
internal sealed interface IconRef {
    /**
     * Drawable resource id; the sealed type lets a `when` cover both cases exhaustively.
     */
    data class Res(val id: Int) : IconRef
    data class Vector(val image: ImageVector) : IconRef
}
