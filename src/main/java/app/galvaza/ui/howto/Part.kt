package app.galvaza.ui.howto

import androidx.compose.ui.graphics.Color

/** One piece of a section's body, rendered according to its form. */
internal sealed interface Part {
    /** Text of a resource with its format arguments. */
    data class Paragraph(val text: Int, val args: List<Any> = emptyList()) : Part

    /** Subsection with a title, text, icon and colour. */
    data class Sub(val title: Int, val text: Int, val icon: IconRef, val color: Color) : Part

    /** Tab with its icon and text. */
    data class Tab(val icon: IconRef, val text: Int) : Part
}
