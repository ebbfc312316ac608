package app.galvaza.ui.exchanges

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.R
import app.galvaza.api.ApiError
import app.galvaza.data.Badges
import app.galvaza.data.Session
import app.galvaza.data.messageRes

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Message bubbles plus exchange details for one chat, polled every 4s.
 * Each cycle asks for the chat revision first: a closed chat locks the
 * composer on screen, and messages are only refetched when the revision
 * changed.
 *
 * Every fetch marks the chat read and then refreshes the Badges.
 */
class ChatViewModel(private val chatId: String) : ViewModel() {

    private val _state = MutableStateFlow(ChatUiState(me = Session.profile.value?.id.orEmpty()))
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    private var revision: String? = null
    private var polling: Job? = null

    init {
        viewModelScope.launch {
            try {
                val exchange = Session.api.exchange(chatId)
                val other = exchange?.otherUserId(_state.value.me)
                val profile = other?.let { Session.api.user(it) }
                _state.update { it.copy(exchange = exchange, other = profile) }
            } catch (error: Exception) {
                // Exchange details are optional; the chat works without them.
            }
        }
    }

    fun startPolling() {
        // Prevents a second loop when the screen resumes while one is running.
        if (polling?.isActive == true) return
        polling = viewModelScope.launch {
            // Fetch before the first delay so the screen fills at once rather than after 4s.
            fetch()
            while (isActive) {
                delay(POLL_MS)
                try {
                    val poll = Session.api.chatRevision(chatId)
                    when {
                        // A closed chat takes precedence: messages are not refetched once the poll
                        // reports it closed.
                        !poll.open -> _state.update { it.copy(closed = true) }
                        // revision stays null until a fetch succeeds, so after a failed first
                        // fetch any revision the server reports differs and the next cycle retries
                        // the fetch.
                        poll.revision != revision -> fetch()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (error: Exception) {
                    // A failed poll is retried on the next cycle.
                }
            }
        }
    }

    fun stopPolling() { polling?.cancel() }

    private suspend fun fetch() {
        try {
            val fetched = Session.api.messages(chatId)
            revision = fetched.revision
            _state.update { it.copy(messages = fetched.messages, loading = false, errorRes = null) }
        } catch (e: CancellationException) {
            throw e
        } catch (server: ApiError.Server) {
            // A missing chat is shown as closed rather than as an error.
            if (server.code == "chat_not_found") {
                _state.update { it.copy(loading = false, closed = true) }
            } else {
                _state.update { it.copy(loading = false, errorRes = server.messageRes()) }
            }
            return
        } catch (error: Exception) {
            _state.update { it.copy(loading = false, errorRes = error.messageRes()) }
            return
        }
        try {
            Session.api.markChatRead(chatId)
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            // Marking the chat read is best effort.
        }
        // Reached only after messages loaded, even when marking read failed; failed fetches return
        // above without refreshing.
        Badges.refresh()
    }

    fun onDraft(value: String) = _state.update { it.copy(draft = value) }

    fun send() {
        val text = _state.value.draft.trim()
        // Whitespace-only drafts are ignored, and the sending flag blocks a second send until this
        // one finishes.
        if (text.isEmpty() || _state.value.sending) return
        _state.update { it.copy(sending = true, errorRes = null) }
        viewModelScope.launch {
            try {
                Session.api.sendMessage(chatId, text)
                // Only clear what was sent: keystrokes typed while the request
                // was in flight must survive.
                _state.update { it.copy(draft = if (it.draft.trim() == text) "" else it.draft) }
                // Refetching shows the sent message and stores its revision, so the next poll does
                // not fetch again.
                fetch()
            } catch (server: ApiError.Server) {
                _state.update {
                    it.copy(
                        errorRes = if (server.code == "blocked") R.string.chat_not_delivered
                        else R.string.chat_send_failed,
                    )
                }
            } catch (error: Exception) {
                _state.update { it.copy(errorRes = R.string.chat_send_failed) }
            } finally {
                _state.update { it.copy(sending = false) }
            }
        }
    }

    fun messageShown() { _state.update { it.copy(errorRes = null) } }

    companion object {
        const val POLL_MS = 4_000L
    }
}
