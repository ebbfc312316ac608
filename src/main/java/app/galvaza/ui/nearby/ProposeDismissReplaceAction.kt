/*
 * No-argument action that calls dismissReplace on the held ProposeViewModel.
 */
package app.galvaza.ui.nearby

internal class ProposeDismissReplaceAction(
    private val viewModel: ProposeViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissReplace()
}
