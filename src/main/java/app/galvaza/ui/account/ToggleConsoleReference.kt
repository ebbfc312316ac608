/*
 * Wraps an AccountViewModel as a String callback forwarding to toggleConsole.
 */
package app.galvaza.ui.account

private class ToggleConsoleReference(private val receiver: AccountViewModel) :
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.toggleConsole(p1)
    }
}
