package app.galvaza.ui.nearby

// Reference to NearbyViewModel.refresh, used by the second tab's list.
class NearbyRefreshPagedAction(private val viewModel: NearbyViewModel) : () -> Unit {
    /**
     * Calls the same refresh as NearbyRefreshAction, with nothing specific to paging.
     */
    override fun invoke() = viewModel.refresh()
}
