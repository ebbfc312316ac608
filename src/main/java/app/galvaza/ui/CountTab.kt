package app.galvaza.ui

import androidx.compose.ui.graphics.Color

/** A tab title with an optional badge count and badge color. */
data class CountTab(val title: String, val count: Int?, val color: Color?)
