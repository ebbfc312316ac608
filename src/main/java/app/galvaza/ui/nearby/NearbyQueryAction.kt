/*
 * Wraps the held view model as a (String) -> Unit that forwards each query unchanged.
 */
package app.galvaza.ui.nearby

// Reference to NearbyViewModel.onQuery.
class NearbyQueryAction(private val viewModel: NearbyViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.onQuery(query)
}
