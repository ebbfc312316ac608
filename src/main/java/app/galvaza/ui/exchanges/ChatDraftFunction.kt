/*
 * Function object that passes each draft string unchanged to the model's onDraft.
 */
package app.galvaza.ui.exchanges

private class ChatDraftFunction(
    private val viewModel: ChatViewModel,
) : (String) -> Unit {
    override fun invoke(draft: String) {
        viewModel.onDraft(draft)
    }
}
