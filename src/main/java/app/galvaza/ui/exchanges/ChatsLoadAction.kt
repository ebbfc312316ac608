/*
 * No-argument action that calls the chats model's load each time it runs.
 */
package app.galvaza.ui.exchanges

private class ChatsLoadAction(
    private val viewModel: ChatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
