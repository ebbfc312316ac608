package app.galvaza.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Returns a [LifecyclePauseOrDisposeEffectResult] that does nothing when the effect
 * is paused or disposed.
 */
private inline fun LifecycleResumePauseEffectScope.ScopePauseOrDisposeResult(): LifecyclePauseOrDisposeEffectResult = onPauseOrDispose {}
