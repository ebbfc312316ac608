package app.galvaza.ui.profilecode

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

import java.util.concurrent.ExecutorService

import kotlin.jvm.internal.Ref

internal class CameraPreviewDisposableEffectResult(
    private val disposed: Ref.BooleanRef,
    private val provider: Ref.ObjectRef<ProcessCameraProvider?>,
    private val analysisExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        disposed.element = true
        // Null if no provider was stored yet, so nothing is unbound.
        provider.element?.unbindAll()
        // shutdown() refuses new analysis tasks but lets running ones finish.
        analysisExecutor.shutdown()
    }
}
