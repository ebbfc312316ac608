package app.galvaza.ui.profilecode

/** Bound reference to [ProfileLinkViewModel.load]. */
internal class ProfileLinkLoadReference(private val viewModel: ProfileLinkViewModel) : () -> Unit {
    /**
     * Takes no arguments, so it fits any plain () -> Unit callback.
     */
    override fun invoke() = viewModel.load()
}
