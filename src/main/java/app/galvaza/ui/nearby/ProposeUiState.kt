package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame
import app.galvaza.api.ApiPublicProfile
import app.galvaza.ui.exchanges.listedPrice
import app.galvaza.ui.sales.Listed
import app.galvaza.ui.sales.TopUp
import app.galvaza.ui.sales.TopUpDraft
import app.galvaza.ui.sales.suggestedTopUp

/**
 * myListed and theirListed give null when the selection is not exactly one game, a price is
 * missing, or the user or game is missing.
 */
data class ProposeUiState(
    val user: ApiPublicProfile? = null,        // the other user
    val theirGame: ApiGame? = null,            // the game I asked about
    val myGames: List<ApiGame> = emptyList(),  // games I own
    val noneCompatible: Boolean = false,
    val selected: List<String> = emptyList(),
    val limitReached: Boolean = false,
    val loading: Boolean = true,
    val sending: Boolean = false,
    val askReplace: Boolean = false,
    val sent: Boolean = false,
    val errorRes: Int? = null,
    // Top-up draft and the selected game it was made for.
    val topUp: TopUpDraft = TopUpDraft(),
    val topUpFor: String? = null,
    val topUpSheet: Boolean = false,
    // MY sale prices (game id → price, my own listing currency) — drive
    // the suggested top-up. The other side is `user`'s price.
    val myPrices: Map<String, Int> = emptyMap(),
    val myCurrencyCode: String? = null,
) {
    // Top-ups only exist on 1-for-1 swaps for their game.
    val topUpAvailable: Boolean get() = selected.size == 1 && theirGame != null

    // My listing of the game I'm putting up (null when it has no price).
    fun myListed(): Listed? = selected.singleOrNull()
        ?.let { myPrices[it] }?.let { Listed(it, myCurrencyCode) }

    // Their listing of the game they want (asked side).
    fun theirListed(): Listed? = theirGame?.let { g ->
        user?.let { u -> u.listedPrice(g.id)?.let { Listed(it, u.currencyCode) } }
    }
    /**
     * Both take topUpAvailable, so they follow the current selection even before
     * withTopUpForSelection replaces the draft.
     */
    val topUpToSend: TopUp? get() = topUp.topUp(topUpAvailable, myCurrencyCode)
    val topUpIncomplete: Boolean get() = topUp.incomplete(topUpAvailable)

    // A new pair gets a fresh draft suggested from both listed prices; the same
    // pair keeps its current draft.
    fun withTopUpForSelection(): ProposeUiState {
        // Null unless exactly one game is selected and their game is known.
        val pair = if (topUpAvailable) selected.singleOrNull() else null
        // Returning this keeps the user's edits for the same pair. A null pair always rebuilds, so
        // reselecting a game later starts from a fresh suggestion.
        return if (pair == topUpFor && pair != null) this
        else copy(
            topUp = TopUpDraft.forPair(pair != null, suggestedTopUp(myListed(), theirListed())),
            topUpFor = pair,
        )
    }
}
