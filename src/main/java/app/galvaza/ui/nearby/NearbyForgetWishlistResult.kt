package app.galvaza.ui.nearby

import androidx.compose.runtime.DisposableEffectResult

/** Forgets the kept wishlisted games when the screen leaves the composition. */
internal class NearbyForgetWishlistResult(
    private val vm: NearbyViewModel,
) : DisposableEffectResult {
    /**
     * Also runs when the owning effect restarts on a key change, not only when the screen leaves.
     */
    override fun dispose() {
        vm.forgetKeptWishlisted()
    }
}
