/*
 * Cancels the held Job when the lifecycle pauses or the effect is disposed, so its work stops
 * outside the resumed state.
 */
package app.galvaza.ui.nearby

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import kotlinx.coroutines.Job

internal class NearbyPauseEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
    private val job: Job,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        job.cancel()
    }
}
