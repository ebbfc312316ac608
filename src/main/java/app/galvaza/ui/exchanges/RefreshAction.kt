/*
 * Callable object that asks the view model to refresh when invoked.
 */
package app.galvaza.ui.exchanges

internal class RefreshAction(
    private val vm: ExchangesViewModel,
) : () -> Unit {
    override fun invoke() = vm.refresh()
}
