/*
 * No-argument action that calls the chat model's send each time it runs.
 */
package app.galvaza.ui.exchanges

private class ChatSendAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.send()
    }
}
