package app.galvaza.ui.profilecode

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

internal class BrightnessBoostDisposableEffectResult(
    private val window: Window,
    private val previous: Float,
) : DisposableEffectResult {
    /**
     * Restores the saved brightness; the attributes must be reassigned for the window to apply it.
     */
    override fun dispose() {
        val lp = window.attributes
        lp.screenBrightness = previous
        window.attributes = lp
    }
}
