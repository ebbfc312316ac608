package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiPublicProfile

/**
 * Plain state of the exchanges screen. `users` holds the public profile
 * of the other parties: a uid→profile map. Pending is split by turn:
 * what awaits my answer and what I proposed to others.
 */
data class ExchangesUiState(
    val me: String = "",
    val pending: List<ApiExchange> = emptyList(),
    val accepted: List<ApiExchange> = emptyList(),
    val completed: List<ApiExchange> = emptyList(),
    val users: Map<String, ApiPublicProfile> = emptyMap(),
    /** Initial load of the first read. */
    val loading: Boolean = true,
    /** Actions in progress. */
    val busy: Set<String> = emptySet(),
    /** Last error, as a resource. */
    val errorRes: Int? = null,
    /** Short confirmation of a finished action. */
    val doneRes: Int? = null,
    /** Open chat thread. */
    val openChat: String? = null,
    /** Counter-offer in progress. */
    val counter: CounterPanel? = null,
) {
    /** Pending offers that await my answer (my turn). */
    val incoming: List<ApiExchange>
        get() = pending.filter { it.awaitsAnswerFrom(me) }

    /** Pending offers that await the other party's answer. */
    val proposed: List<ApiExchange>
        get() = pending.filterNot { it.awaitsAnswerFrom(me) }
}
