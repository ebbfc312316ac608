package app.galvaza.ui

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private const val EDGE_RESISTANCE = 0.5f
private const val RELEASE_SPRING_STIFFNESS = 400f
private const val RELEASE_SPRING_DAMPING_RATIO = 0.8f

/**
 * Elastic vertical edge overshoot. Drag left over by the content at an edge moves
 * [offset] by a damped fraction of the drag, up to [maxOffsetPx] either way; on
 * fling the offset springs back to rest.
 *
 * With `refresh = true` a downward overshoot is not reported as consumed, so it
 * stays available to the parent.
 */
class EdgeBounce(
    private val maxOffsetPx: Float,
    private val refresh: Boolean = false,
) : NestedScrollConnection {

    var offset by mutableFloatStateOf(0f)
        private set

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Only finger drags bend the edge; flings pass through, and with no overshoot there is
        // nothing to drain.
        if (source != NestedScrollSource.UserInput || offset == 0f) return Offset.Zero
        // Finger returning toward rest drains the overshoot first.
        return if (offset < 0 && available.y > 0) {
            // Consumes at most the overshoot, so the offset stops at zero. With offset -30 and 50
            // px down, 30 is taken and 20 goes on to the content.
            val c = min(available.y, -offset); offset += c; Offset(0f, c)
        } else if (offset > 0 && available.y < 0) {
            val c = max(available.y, -offset); offset += c; Offset(0f, c)
        } else Offset.Zero
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (source != NestedScrollSource.UserInput || available.y == 0f) return Offset.Zero
        // Rubber band: resistance grows as you approach the cap.
        val resistance = (1f - abs(offset) / maxOffsetPx).coerceIn(0f, 1f)
        // With maxOffsetPx 100 and offset 50, a 20 px drag adds 20 × 0.5 × 0.5 = 5, giving 55.
        offset = (offset + available.y * EDGE_RESISTANCE * resistance).coerceIn(-maxOffsetPx, maxOffsetPx)
        // Consumption reports the full drag, not the smaller change in offset.
        return if (available.y > 0f && refresh) Offset.Zero else Offset(0f, available.y)
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        if (offset == 0f) return Velocity.Zero
        // Spring the overshoot back to rest and consume the whole fling.
        val from = offset
        animate(
            from, 0f,
            animationSpec = spring(
                dampingRatio = RELEASE_SPRING_DAMPING_RATIO,
                stiffness = RELEASE_SPRING_STIFFNESS,
            ),
        ) { value, _ -> offset = value }
        // Returning all the velocity stops the content from flinging after the spring-back.
        return available
    }
}
