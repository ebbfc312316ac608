package app.galvaza.ui.profilecode

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * This is the pause or dispose step of the Scan tab's resume effect, and it releases nothing.
 */
internal class ScanTabPauseOrDisposeEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to release when the Scan tab pauses or leaves.
    }
}
