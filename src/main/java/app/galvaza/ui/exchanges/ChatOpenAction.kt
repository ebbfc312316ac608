/*
 * No-argument action that opens one fixed chat by handing its exchangeId to onChat.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ChatSummary

private class ChatOpenAction(
    private val onChat: (String) -> Unit,
    private val chat: ChatSummary,
) : () -> Unit {
    override fun invoke() {
        onChat(chat.exchangeId)
    }
}
