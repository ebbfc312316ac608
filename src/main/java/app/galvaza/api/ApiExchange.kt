package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * Defaults let fields absent from the payload decode, so only id, requestedGameId and status are
 * required.
 */
@Serializable
data class ApiExchange(
    val id: String,
    /** [KIND_EXCHANGE] (swap in kind) or [KIND_PURCHASE] (pay-to-have). Defaults
     *  to exchange when absent. */
    val kind: String = KIND_EXCHANGE,
    val proposerId: String? = null,
    val recipientId: String? = null,
    val offeredGameId: String? = null,
    val requestedGameId: String,
    val price: Int? = null,
    val currencyCode: String? = null,
    val status: String,
    val proposerConfirmed: Boolean = false,
    val recipientConfirmed: Boolean = false,
    val offeredGameTitle: String? = null,
    val requestedGameTitle: String? = null,
    val chatOpen: Boolean = false,
    val createdAt: String? = null,
    val completedAt: String? = null,
    val unavailableReason: String? = null,
    /** Multi-offer shape: every offer the proposer put forward, with a per-row
     *  unavailable flag. Absent on single-offer rows. */
    val candidates: List<Candidate>? = null,
    val originalOfferedGameId: String? = null,
    val originalOfferedGameTitle: String? = null,
    val requestedGamePrice: Int? = null,
    val requestedGameCurrencyCode: String? = null,
    val topUp: TopUp? = null,
    /** Whose answer is awaited for the current offer; [PAYER_PROPOSER] means the
     *  proposer, anything else the recipient. */
    val awaitingResponseFrom: String? = null,
) {
    /**
     * One offer in a multi-offer proposal.
     */
    @Serializable
    data class Candidate(
        val gameId: String,
        val title: String,
        val unavailableReason: String? = null,
        val price: Int? = null,
    )

    /** What topping a purchase up adds, and which side pays it. */
    @Serializable
    data class TopUp(
        val amount: Int,
        val currencyCode: String? = null,
        val payer: String,
    )

    /** True when this is a purchase rather than a swap. */
    val isPurchase: Boolean get() = kind == KIND_PURCHASE

    /** True when the offer is a list of alternatives rather than one specific copy. */
    val isMultiOffer: Boolean get() = (candidates?.size ?: 0) > 1

    /** The other participant given the caller's user id. */
    fun otherUserId(me: String): String? = if (proposerId == me) recipientId else proposerId

    /** True when the caller can accept/decline/counter. */
    fun awaitsAnswerFrom(me: String): Boolean =
        status == PENDING && (if (awaitingResponseFrom == PAYER_PROPOSER) proposerId == me else recipientId == me)

    /** True when the caller has marked completion. */
    fun confirmedBy(me: String): Boolean =
        if (proposerId == me) proposerConfirmed else recipientConfirmed

    /** Title of the game the caller gives away. */
    fun gives(me: String): String? = if (proposerId == me) offeredGameTitle else requestedGameTitle

    /** Title of the game the caller receives. */
    fun gets(me: String): String? = if (proposerId == me) requestedGameTitle else offeredGameTitle

    /** The offered games' titles, preferring the available ones when there are any. */
    fun offeredTitles(): String {
        // Single-offer rows have null candidates, so they fall back to offeredGameTitle.
        val all = candidates.orEmpty()
        val available = all.filter { it.unavailableReason == null }
        // With no available candidates this falls back to all of them, so a fully unavailable
        // proposal still shows titles. For example, A available and B unavailable gives "A", while
        // both unavailable gives "A · B".
        return (available.ifEmpty { all }).joinToString(" · ") { it.title }.ifEmpty { offeredGameTitle.orEmpty() }
    }

    companion object {
        const val KIND_EXCHANGE = "exchange"
        /**
         * isPurchase matches only this value, so any unknown kind is handled as an exchange.
         */
        const val KIND_PURCHASE = "purchase"

        /**
         * Only this exact value selects the proposer in awaitsAnswerFrom; null or any other string
         * means the recipient must answer.
         */
        const val PAYER_PROPOSER = "proposer"

        // Exchange statuses.
        const val PENDING = "pending"
        /**
         * awaitsAnswerFrom checks only PENDING; every other status means no one is awaited.
         */
        const val ACCEPTED = "accepted"
        const val COMPLETED = "completed"
        const val DECLINED = "declined"
        const val CANCELLED = "cancelled"
    }
}
