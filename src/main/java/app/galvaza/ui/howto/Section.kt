package app.galvaza.ui.howto

import androidx.compose.ui.graphics.Color

/** Una sección de la guía: cabecera + cuerpo de partes. */
internal data class Section(
    val title: Int,
    val icon: IconRef,
    val color: Color?,
    val parts: List<Part>,
)
