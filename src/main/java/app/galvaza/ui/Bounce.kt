package app.galvaza.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Shifts the content vertically by the offset of an [EdgeBounce], which receives the
 * nested scroll events of the content. [refresh] is passed on to the [EdgeBounce].
 */
@Composable
fun Modifier.bounce(
    refresh: Boolean = false,
): Modifier {
    val density = LocalDensity.current
    // Pull distance scales with screen density, e.g. 120.dp is 360 px at density 3.
    val pullPx = with(density) { 120.dp.toPx() }
    // A change of density or refresh makes a new EdgeBounce, dropping any offset the old one held.
    val bounce = remember(pullPx, refresh) { EdgeBounce(pullPx, refresh) }
    // Clip so the shifted content stays within the bounds.
    return this.clipToBounds().graphicsLayer { translationY = bounce.offset }.nestedScroll(bounce)
}
