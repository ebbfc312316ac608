/*
 * Dispose result that detaches the lifecycle observer and stops the model's polling.
 */
package app.galvaza.ui.exchanges

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class ChatScreenDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val model: ChatViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Both steps run on every dispose call, with the observer removed first.
        lifecycle.removeObserver(observer)
        model.stopPolling()
    }
}
