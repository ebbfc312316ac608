package app.galvaza.ui.howto

import androidx.compose.ui.graphics.Color

/** A section of the guide: header + body of parts. */
internal data class Section(
    val title: Int,
    val icon: IconRef,
    val color: Color?,
    val parts: List<Part>,
)
