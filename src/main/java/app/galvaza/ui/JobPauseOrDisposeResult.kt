package app.galvaza.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import kotlinx.coroutines.Job

/**
 * Returns a [LifecyclePauseOrDisposeEffectResult] that cancels [job] when the effect
 * is paused or disposed.
 */
private inline fun LifecycleResumePauseEffectScope.JobPauseOrDisposeResult(job: Job): LifecyclePauseOrDisposeEffectResult = onPauseOrDispose { job.cancel() }
