// Part of the stand-in backend (see StandInServer): swaps and purchases with their states
// (pending, accepted, completed, declined, cancelled), counter-offers, and the chat of each.
package stubs.server

import app.galvaza.api.ApiExchange
import app.galvaza.api.ApiExchange.Companion.ACCEPTED
import app.galvaza.api.ApiExchange.Companion.CANCELLED
import app.galvaza.api.ApiExchange.Companion.COMPLETED
import app.galvaza.api.ApiExchange.Companion.DECLINED
import app.galvaza.api.ApiExchange.Companion.KIND_EXCHANGE
import app.galvaza.api.ApiExchange.Companion.KIND_PURCHASE
import app.galvaza.api.ApiExchange.Companion.PAYER_PROPOSER
import app.galvaza.api.ApiExchange.Companion.PENDING
import app.galvaza.api.ChatMessage
import app.galvaza.api.ChatRevision
import app.galvaza.api.ChatSummary
import app.galvaza.api.ChatsResponse
import app.galvaza.api.ConfirmResponse
import app.galvaza.api.ExchangeCreate
import app.galvaza.api.ExchangesResponse
import app.galvaza.api.MessageBody
import app.galvaza.api.MessagesResponse
import app.galvaza.api.OfferedGame
import app.galvaza.api.ShareOffer
import java.time.Instant
import stubs.server.Backend.Companion.OWNED
import stubs.server.Backend.Companion.SHARED

/**
 * A proposal from [proposerId] for [requestedGameId] of [recipientId]: a swap for one of
 * [offered] (chosen by the recipient when there are several), or a purchase at [price].
 */
class Exchange(
    val id: String,
    val kind: String,
    val proposerId: String,
    val recipientId: String,
    val requestedGameId: String,
    val offered: List<String>,
    val price: Int?,
    val currencyCode: String?,
    var topUp: ApiExchange.TopUp?,
) {
    val createdAt: Instant = now()
    var status = PENDING
    var offeredGameId: String? = offered.singleOrNull()
    var originalOfferedGameId: String? = null
    /** Who answers next: the recipient, or the proposer once countered. */
    var awaiting = RECIPIENT
    var proposerConfirmed = false
    var recipientConfirmed = false
    var completedAt: Instant? = null
    var chatOpen = false
    val messages = mutableListOf<ChatMessage>()
    /** How many messages each side has read. */
    val read = mutableMapOf<String, Int>()

    val parties get() = listOf(proposerId, recipientId)
    val awaitedId get() = if (awaiting == PAYER_PROPOSER) proposerId else recipientId

    fun other(uid: String) = if (uid == proposerId) recipientId else proposerId
    fun unread(uid: String) = messages.drop(read[uid] ?: 0).any { it.senderId != uid }

    companion object {
        const val RECIPIENT = "recipient"
        /** As many games as the app lets a proposer offer at once. */
        const val MAX_OFFERED = 5
    }
}

internal fun Backend.exchangeRoutes() {
    fun Call.mine(): Exchange = exchanges[param("id")]?.takeIf { uid in it.parties } ?: fail(404, "exchange_not_found")
    fun Call.chat(): Exchange = exchanges[param("id")]?.takeIf { uid in it.parties && it.chatOpen } ?: fail(404, "chat_not_found")

    /** A pending exchange waiting for the caller's answer. */
    fun Call.answerable(): Exchange = mine().also { x ->
        if (x.status != PENDING) fail(409, "exchange_already_resolved")
        if (x.awaitedId != uid) fail(403, "forbidden")
        if (!visible(me, user(x.other(uid)))) fail(403, "blocked")
    }

    route("POST", "/exchanges") { reply(api(propose(me, body<ExchangeCreate>()))) }
    route("GET", "/exchanges") {
        val ids = query["ids"].orEmpty().split(',').filter { it.isNotEmpty() }.distinct()
        reply(ExchangesResponse(ids.mapNotNull(exchanges::get).filter { uid in it.parties }.map { api(it) }))
    }
    route("GET", "/exchanges/{id}") { reply(api(mine())) }
    route("POST", "/exchanges/{id}/accept") {
        val x = answerable()
        val picked = body.takeIf { it.isNotBlank() }?.let { json.decodeFromString<OfferedGame>(it).offeredGameId }
        problem(x)?.let { fail(409, it) }
        // With several offered games the recipient accepts by picking one of them.
        if (x.kind == KIND_EXCHANGE && x.offeredGameId == null) {
            val choice = picked?.takeIf { it in x.offered } ?: fail(400, "invalid_request")
            offeredProblem(x, choice)?.let { fail(409, it) }
            x.offeredGameId = choice
        }
        x.status = ACCEPTED
        changed(x)
        reply(api(x))
    }
    route("POST", "/exchanges/{id}/counter") {
        val x = mine()
        val choice = body<OfferedGame>().offeredGameId
        if (x.originalOfferedGameId != null) fail(409, "exchange_already_countered")
        val counterable = x.status == PENDING && x.kind == KIND_EXCHANGE && x.recipientId == uid &&
            x.awaiting == Exchange.RECIPIENT && x.offered.size == 1
        if (!counterable) fail(409, "exchange_not_counterable")
        if (choice == x.offeredGameId) fail(400, "invalid_request")
        problem(x)?.let { fail(409, it) }
        offeredProblem(x, choice)?.let { fail(409, it) }
        // The recipient asks for another of the proposer's games instead; the price gap between
        // the requested game and that one, when both are listed in one currency, is topped up.
        val proposer = user(x.proposerId)
        val pickedPrice = proposer.offers[choice]?.listedPrice
        val requestedPrice = profiles[x.recipientId]?.offers?.get(x.requestedGameId)?.price
        val gap = if (pickedPrice != null && requestedPrice != null && proposer.currencyCode == profiles[x.recipientId]?.currencyCode) {
            requestedPrice - pickedPrice
        } else 0
        x.topUp = when {
            gap > 0 -> ApiExchange.TopUp(gap, proposer.currencyCode, PAYER_PROPOSER)
            gap < 0 -> ApiExchange.TopUp(-gap, proposer.currencyCode, Exchange.RECIPIENT)
            else -> null
        }
        x.originalOfferedGameId = x.offeredGameId
        x.offeredGameId = choice
        x.awaiting = PAYER_PROPOSER
        changed(x)
        reply(api(x))
    }
    route("POST", "/exchanges/{id}/cancel") {
        val x = mine()
        if (x.status != PENDING && x.status != ACCEPTED) fail(409, "exchange_already_resolved")
        // Turning down an offer one is asked to answer declines it; anything else cancels.
        x.status = if (x.status == PENDING && x.awaitedId == uid) DECLINED else CANCELLED
        changed(x)
        reply(api(x))
    }
    route("POST", "/exchanges/{id}/confirm") {
        val x = mine()
        if (x.status == PENDING) fail(409, "exchange_not_accepted")
        if (x.status != ACCEPTED) fail(409, "exchange_already_resolved")
        if (uid == x.proposerId) x.proposerConfirmed = true else x.recipientConfirmed = true
        if (x.proposerConfirmed && x.recipientConfirmed) complete(x)
        changed(x)
        reply(ConfirmResponse(if (x.status == COMPLETED) ConfirmResponse.FINALIZED else ConfirmResponse.WAITING, api(x)))
    }
    route("POST", "/exchanges/{id}/chat") {
        val x = mine()
        if (x.status == CANCELLED || x.status == DECLINED) fail(409, "exchange_already_resolved")
        x.chatOpen = true
        changed(x)
        reply(api(x))
    }
    route("GET", "/chats") {
        val mine = exchanges.values.filter { uid in it.parties && it.chatOpen }
            .sortedByDescending { it.messages.lastOrNull()?.sentAt ?: it.createdAt.toString() }
        reply(ChatsResponse(mine.map { ChatSummary(it.id, it.other(uid), it.messages.lastOrNull()?.text, it.unread(uid)) }))
    }
    route("GET", "/chats/{id}/messages") {
        val x = chat()
        reply(MessagesResponse(x.messages.toList(), x.messages.size.toString()))
    }
    route("GET", "/chats/{id}/revision") {
        val x = chat()
        reply(ChatRevision(x.messages.size.toString(), open = x.status != CANCELLED && x.status != DECLINED))
    }
    route("POST", "/chats/{id}/messages") {
        val x = chat()
        val text = body<MessageBody>().text.trim()
        if (!visible(me, user(x.other(uid)))) fail(403, "blocked")
        if (x.status == CANCELLED || x.status == DECLINED) fail(409, "chat_closed")
        if (text.isEmpty() || text.length > 2000) fail(400, "invalid_request")
        x.messages += ChatMessage(uid, text, now().toString())
        x.read[uid] = x.messages.size
        "{}"
    }
    route("POST", "/chats/{id}/read") {
        val x = chat()
        x.read[uid] = x.messages.size
        "{}"
    }
}

private fun Backend.propose(me: Profile, body: ExchangeCreate): Exchange {
    val recipient = user(body.recipientId).takeIf { it !== me } ?: fail(400, "invalid_request")
    if (!visible(me, recipient)) fail(403, "blocked")
    if (recipient.games[body.requestedGameId] != SHARED) fail(409, "game_not_shared")
    if (me.games[body.requestedGameId] == OWNED || me.games[body.requestedGameId] == SHARED) fail(409, "game_already_owned")
    val offer = recipient.offers[body.requestedGameId] ?: ShareOffer()
    val offered = when (body.kind) {
        KIND_PURCHASE -> {
            if (offer.shareType == ShareOffer.SHARE_ONLY || offer.price == null) fail(409, "game_not_for_sale")
            emptyList()
        }
        KIND_EXCHANGE -> {
            if (!offer.isExchangeable) fail(409, "game_not_for_exchange")
            body.offeredGameIds.orEmpty().distinct().also { ids ->
                if (ids.isEmpty() || ids.size > Exchange.MAX_OFFERED) fail(400, "invalid_request")
                ids.forEach { id -> gameProblem(me, id)?.let { fail(409, it) } }
            }
        }
        else -> fail(400, "invalid_request")
    }
    val earlier = exchanges.values.filter {
        it.status == PENDING && it.proposerId == me.id && it.recipientId == recipient.id && it.requestedGameId == body.requestedGameId
    }
    if (earlier.any { it.kind == body.kind && it.offered.toSet() == offered.toSet() }) fail(409, "exchange_duplicate")
    if (earlier.isNotEmpty() && body.replaceExisting != true) fail(409, "exchange_pending_for_game")
    val topUp = body.topUp?.takeIf { body.kind == KIND_EXCHANGE && offered.size == 1 }?.let {
        if (it.amount <= 0 || it.payer !in setOf(PAYER_PROPOSER, Exchange.RECIPIENT)) fail(400, "invalid_request")
        ApiExchange.TopUp(it.amount, me.currencyCode ?: fail(400, "currency_required"), it.payer)
    }
    earlier.forEach { it.status = CANCELLED; changed(it) }
    val x = Exchange(
        Backend.newId(), body.kind, me.id, recipient.id, body.requestedGameId, offered,
        offer.price.takeIf { body.kind == KIND_PURCHASE }, recipient.currencyCode, topUp,
    )
    exchanges[x.id] = x
    changed(x)
    return x
}

private fun Backend.api(x: Exchange): ApiExchange {
    val proposer = profiles[x.proposerId]
    val recipient = profiles[x.recipientId]
    val title = { id: String? -> id?.let { games[it]?.name } }
    return ApiExchange(
        id = x.id,
        kind = x.kind,
        proposerId = x.proposerId,
        recipientId = x.recipientId,
        offeredGameId = x.offeredGameId,
        requestedGameId = x.requestedGameId,
        price = x.price,
        currencyCode = x.currencyCode.takeIf { x.price != null },
        status = x.status,
        proposerConfirmed = x.proposerConfirmed,
        recipientConfirmed = x.recipientConfirmed,
        offeredGameTitle = title(x.offeredGameId),
        requestedGameTitle = title(x.requestedGameId),
        chatOpen = x.chatOpen,
        createdAt = x.createdAt.toString(),
        completedAt = x.completedAt?.toString(),
        unavailableReason = if (x.status == PENDING) problem(x) else null,
        candidates = x.offered.takeIf { it.size > 1 }?.map {
            ApiExchange.Candidate(it, title(it).orEmpty(), gameProblem(proposer, it), proposer?.offers?.get(it)?.listedPrice)
        },
        originalOfferedGameId = x.originalOfferedGameId,
        originalOfferedGameTitle = title(x.originalOfferedGameId),
        requestedGamePrice = recipient?.offers?.get(x.requestedGameId)?.price,
        requestedGameCurrencyCode = recipient?.currencyCode,
        topUp = x.topUp,
        awaitingResponseFrom = x.awaiting,
    )
}

/** Why a pending exchange can no longer go ahead as proposed, or null while it can. */
private fun Backend.problem(x: Exchange): String? {
    val recipient = profiles[x.recipientId]
    if (recipient?.games?.get(x.requestedGameId) != SHARED) return "game_not_shared"
    val offer = recipient.offers[x.requestedGameId] ?: ShareOffer()
    if (x.kind == KIND_PURCHASE) return if (offer.shareType == ShareOffer.SHARE_ONLY) "game_not_for_sale" else null
    if (!offer.isExchangeable) return "game_not_for_exchange"
    val choices = x.offeredGameId?.let(::listOf) ?: x.offered
    return choices.map { offeredProblem(x, it) }.takeIf { reasons -> reasons.all { it != null } }?.first()
}

private fun Backend.offeredProblem(x: Exchange, gameId: String): String? = gameProblem(profiles[x.proposerId], gameId)

/** Why [owner] cannot swap away [gameId], or null when they can. */
private fun gameProblem(owner: Profile?, gameId: String): String? = when {
    owner?.games?.get(gameId) != SHARED -> "game_not_shared"
    owner.offers[gameId]?.isExchangeable == false -> "game_not_for_exchange"
    else -> null
}

/** Both sides confirmed: the games change hands and both count a successful exchange. */
private fun Backend.complete(x: Exchange) {
    val proposer = profiles[x.proposerId]
    val recipient = profiles[x.recipientId]
    recipient?.drop(x.requestedGameId)
    proposer?.games?.put(x.requestedGameId, OWNED)
    x.offeredGameId?.takeIf { x.kind == KIND_EXCHANGE }?.let {
        proposer?.drop(it)
        recipient?.games?.put(it, OWNED)
    }
    proposer?.let { it.successfulExchanges++ }
    recipient?.let { it.successfulExchanges++ }
    x.status = COMPLETED
    x.completedAt = now()
}

/** Bumps both sides' exchangesRevision, which the app watches to reload its exchanges. */
internal fun Backend.changed(x: Exchange) = x.parties.forEach { id -> profiles[id]?.let { it.exchangesRevision++ } }
