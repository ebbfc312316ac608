package app.galvaza.ui.exchanges

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.api.ApiExchange
import app.galvaza.data.Badges
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ExchangesViewModel : ViewModel() {
    private val _state = MutableStateFlow(ExchangesUiState())
    val state: StateFlow<ExchangesUiState> = _state.asStateFlow()

    private var loading: Job? = null
    private var counterLoad: Job? = null

    init {
        viewModelScope.launch {
            // Reloads whenever the profile's exchange revision changes; without
            // a revision, its exchange id lists stand in for it.
            var seen: Any? = Unit
            Session.profile.collect { me ->
                if (me != null) {
                    val shownAs = me.exchangesRevision ?: me.exchangeIds
                    // `seen` starts as Unit, which matches no revision or id lists, so the first
                    // signed-in profile always triggers a load.
                    if (shownAs != seen) {
                        seen = shownAs
                        reload()
                    }
                }
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // The session is refreshed first so `load()` reads the updated profile; the explicit
            // reload covers a revision that did not change.
            Session.refresh(true)
            reload()
            Badges.refresh()
        }
    }

    /** Restarts loading the exchange lists, cancelling any load in flight. */
    private fun reload() {
        loading?.cancel()
        loading = viewModelScope.launch { load() }
    }

    private suspend fun load() {
        // Signed out: nothing is loaded and the state is left as it was.
        val me = Session.profile.value ?: return
        try {
            val mine = me.exchangeIds
            val all = Session.api.exchanges(mine.pending + mine.accepted + mine.completed)
            // Newest first; exchanges without a creation time sort last.
            val ordered = all.sortedByDescending { it.createdAt.orEmpty() }
            // Distinct so each other user is requested once, even across several exchanges.
            val others = all.mapNotNull { it.otherUserId(me.id) }.distinct()
            val users = Session.api.users(others).associateBy { user -> user.id }
            _state.update {
                it.copy(
                    me = me.id,
                    pending = ordered.filter { e -> e.status == "pending" },
                    accepted = ordered.filter { e -> e.status == "accepted" },
                    completed = ordered.filter { e -> e.status != "pending" && e.status != "accepted" },
                    users = users,
                    loading = false,
                )
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            _state.update { it.copy(loading = false, errorRes = error.messageRes()) }
        }
    }

    fun accept(exchange: ApiExchange, pickedGameId: String? = null) = act(exchange.id, null) {
        Session.api.acceptExchange(exchange.id, pickedGameId)
    }

    fun cancel(exchange: ApiExchange) = act(exchange.id, null) {
        Session.api.cancelExchange(exchange.id)
    }

    fun confirm(exchange: ApiExchange) = act(exchange.id, null) {
        Session.api.confirmExchange(exchange.id)
    }

    /**
     * Opens the exchange's chat on first use, then routes to it. Later taps
     * skip the open and just route.
     */
    fun openChat(exchange: ApiExchange) {
        if (exchange.chatOpen) {
            _state.update { it.copy(openChat = exchange.id) }
            return
        }
        act(exchange.id, null) {
            Session.api.openExchangeChat(exchange.id)
            // The chat route is set only after opening succeeds; on failure `act` shows the error
            // instead.
            _state.update { it.copy(openChat = exchange.id) }
        }
    }

    /** Opens the counter-offer panel for this exchange, or closes it. */
    fun toggleCounter(exchange: ApiExchange) {
        // Any earlier counter load is cancelled whether the panel is opening, switching or
        // closing.
        counterLoad?.cancel()
        if (!_state.value.counter.opensOnToggle(exchange.id)) {
            _state.update { it.closingCounter(exchange.id) }
            return
        }
        _state.update { it.copy(counter = CounterPanel(exchange.id)) }
        counterLoad = viewModelScope.launch {
            loadCounter(exchange)
        }
    }

    /**
     * Loads the candidate games for a counter-offer, split into compatible and
     * incompatible ones, along with the proposer's listed prices.
     */
    private suspend fun loadCounter(exchange: ApiExchange) {
        try {
            // `error()` throws IllegalStateException, which is caught below and shown on the
            // panel.
            val me = Session.profile.value ?: error("signed out")
            val proposerId = exchange.proposerId ?: error("no proposer")
            val proposer = Session.api.user(proposerId) ?: error("no proposer")
            val found = Session.api.games(counterGameIds(exchange, proposer, me))
            val games = counterGames(exchange, proposer, found, me)
            val prices = (games.compatible + games.incompatible)
                .mapNotNull { game -> proposer.listedPrice(game.id)?.let { game.id to it } }
                .toMap()
            // If the panel was closed or switched to another exchange meanwhile, this result is
            // dropped.
            updateCounter(exchange.id) {
                it.copy(
                    loading = false,
                    games = games.compatible,
                    incompatible = games.incompatible,
                    prices = prices,
                    currencyCode = proposer.currencyCode,
                )
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            updateCounter(exchange.id) { it.copy(loading = false, errorRes = error.messageRes()) }
        }
    }

    fun pickCounterGame(gameId: String) = _state.update { it.copy(counter = it.counter?.picking(gameId)) }

    fun showIncompatibleCounterGames() = _state.update {
        it.copy(counter = it.counter?.showingAnyway())
    }

    /** Sends the picked game back as a counter-offer, then closes the panel. */
    fun sendCounter(exchange: ApiExchange) {
        val panel = _state.value.counter?.takeIf { it.exchangeId == exchange.id } ?: return
        val picked = panel.picked ?: return
        act(exchange.id, null) {
            Session.api.counterExchange(exchange.id, picked)
            // The panel closes only when the counter-offer call succeeded; on failure it stays
            // open with the pick intact.
            _state.update { it.closingCounter(exchange.id) }
        }
    }

    /** Applies `change` to the panel only if it still belongs to `targetId`. */
    private fun updateCounter(targetId: String, change: (CounterPanel) -> CounterPanel) =
        _state.update { state ->
            val panel = state.counter?.takeIf { it.exchangeId == targetId } ?: return@update state
            state.copy(counter = change(panel))
        }

    /** Consumed by the screen once it has routed to the thread. */
    fun chatOpened() = _state.update { it.copy(openChat = null) }

    /**
     * Runs `call` with the row locked, then refreshes the session, reloads the
     * exchange lists and waits for that reload before refreshing the badges and
     * clearing the lock, whether `call` failed or not.
     */
    private fun act(id: String, doneRes: Int?, call: suspend () -> Unit) {
        // A second tap on a row that is already busy is ignored, so the same action never runs
        // twice at once.
        if (id in _state.value.busy) return
        _state.update { it.copy(busy = it.busy + id) }
        viewModelScope.launch {
            try {
                try {
                    call()
                    if (doneRes != null) _state.update { it.copy(doneRes = doneRes) }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    _state.update { it.copy(errorRes = error.messageRes()) }
                }
                // Reached whether `call` succeeded or reported an error, so the lists reflect the
                // server either way.
                Session.refresh(true)
                reload()
                // A newer reload may replace the one being joined; keep waiting
                // until the current one has finished.
                do {
                    // `reload()` cancels the previous job, so a joined job may end early; the
                    // identity check repeats the wait for its replacement.
                    val ongoing = loading ?: break
                    ongoing.join()
                } while (loading !== ongoing)
                Badges.refresh()
            } finally {
                // Runs even when the coroutine is cancelled, so a row never stays locked.
                _state.update { it.copy(busy = it.busy - id) }
            }
        }
    }

    fun messageShown() = _state.update { it.copy(errorRes = null, doneRes = null) }
}
