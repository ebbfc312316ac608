package app.galvaza.ui.howto

import androidx.compose.ui.graphics.Color

/** Una pieza del cuerpo de una sección, renderizada según su forma. */
internal sealed interface Part {
    /** Texto de un recurso con sus argumentos de formato. */
    data class Paragraph(val text: Int, val args: List<Any> = emptyList()) : Part

    /** Subapartado con título, texto, icono y color. */
    data class Sub(val title: Int, val text: Int, val icon: IconRef, val color: Color) : Part

    /** Pestaña con su icono y texto. */
    data class Tab(val icon: IconRef, val text: Int) : Part
}
