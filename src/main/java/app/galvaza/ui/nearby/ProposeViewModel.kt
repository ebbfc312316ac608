package app.galvaza.ui.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.galvaza.api.ApiError
import app.galvaza.api.TopUpBody
import app.galvaza.data.Badges
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import app.galvaza.model.Console
import app.galvaza.ui.sales.normalizedAmountText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProposeViewModel(
    private val userId: String,
    private val gameId: String,
) : ViewModel() {
    private val _state = MutableStateFlow(ProposeUiState())
    val state: StateFlow<ProposeUiState> = _state.asStateFlow()

    init {
        // Loads the other user, the wanted game and the games I could offer; any failure ends loading with an error.
        viewModelScope.launch {
            try {
                val theirProfile = Session.api.user(userId)
                val wantedGame = Session.games(listOf(gameId)).firstOrNull()
                val myProfile = Session.profile.value
                val offerable = Session.games(offerableIds(myProfile, theirProfile))
                // Only games the other user can play on one of their consoles.
                val theirConsoles = theirProfile?.consoles.orEmpty()
                val myGames = offerable.filter { Console.canPlay(it.igdbId, it.platformId, theirConsoles) }
                val noPlayableGames = offerable.isNotEmpty() && myGames.isEmpty()
                // My listed price for each game that has one.
                val priceById = myProfile?.shareOffers.orEmpty()
                    .mapNotNull { (igdb, o) -> o.listedPrice?.let { igdb to it } }.toMap()
                _state.update {
                    it.copy(
                        user = theirProfile,
                        theirGame = wantedGame,
                        myGames = myGames,
                        noneCompatible = noPlayableGames,
                        loading = false,
                        myPrices = priceById,
                        myCurrencyCode = myProfile?.currencyCode,
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, errorRes = e.messageRes()) }
            }
        }
    }

    /** Toggle one of my games into/out of the offer; untouched while a send is mid-flight. */
    fun toggle(gameId: String) {
        _state.update {
            if (it.sending) {
                it
            } else {
                val picks = toggledOffer(it.selected, gameId)
                // A null result means the pick was refused; the selection stays as it was and only
                // the limit notice is raised.
                if (picks == null) {
                    it.copy(limitReached = true)
                } else {
                    it.copy(selected = picks, errorRes = null).withTopUpForSelection()
                }
            }
        }
    }

    /** Show or hide the top-up row; it only opens while a top-up is available. */
    fun showTopUp(show: Boolean) {
        _state.update {
            // Hiding is always allowed; opening is ignored while no top-up is available.
            if (!show || it.topUpAvailable) it.copy(topUpSheet = show) else it
        }
    }

    fun setTopUpOn(on: Boolean) {
        _state.update { it.copy(topUp = it.topUp.copy(on = on)) }
    }

    fun setTopUpPayer(payer: String) {
        _state.update { it.copy(topUp = it.topUp.copy(payer = payer)) }
    }

    fun setTopUpAmount(text: String) {
        _state.update { it.copy(topUp = it.topUp.copy(amountText = normalizedAmountText(text, it.topUp.amountText))) }
    }

    /** Dismiss the transient "too many games" notice once it's been shown. */
    fun limitShown() {
        _state.update { it.copy(limitReached = false) }
    }

    fun send(replaceExisting: Boolean = false) {
        val games = _state.value.selected.takeIf { it.isNotEmpty() }
        // Nothing picked, or the top-up draft isn't complete yet.
        if (games == null || _state.value.topUpIncomplete) return
        val topUp = _state.value.topUpToSend?.let { TopUpBody(amount = it.amount, payer = it.payer) }
        // Setting sending makes toggle() ignore taps until the request finishes; the games and
        // top-up were already read above.
        _state.update { it.copy(sending = true, askReplace = false, errorRes = null) }
        viewModelScope.launch {
            try {
                Session.api.proposeSwap(userId, gameId, games, replaceExisting, topUp)
                // Session and badges are refreshed before sent is set, so screens shown after this
                // one see the new swap.
                Session.refresh(true)
                Badges.refresh()
                _state.update { it.copy(sent = true) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiError.Server) {
                // This server code sets askReplace instead of an error, so the user can
                // confirm and call send(replaceExisting = true).
                if (e.code == "exchange_pending_for_game") {
                    _state.update { it.copy(askReplace = true) }
                } else {
                    _state.update { it.copy(errorRes = e.messageRes()) }
                }
            } catch (e: Exception) {
                _state.update { it.copy(errorRes = e.messageRes()) }
            } finally {
                // Runs on success, failure and cancellation, so sending never stays stuck on and
                // toggle() works again.
                _state.update { it.copy(sending = false) }
            }
        }
    }

    fun dismissReplace() {
        _state.update { it.copy(askReplace = false) }
    }
}
