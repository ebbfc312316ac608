package app.galvaza.ui.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.galvaza.api.ApiError
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.ApiPublicProfile
import app.galvaza.data.Badges
import app.galvaza.data.Session
import app.galvaza.data.messageRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the buy-a-shared-game sheet: looks up the seller and the game on
 * sale, then — only when the buyer can actually proceed — lets them send a
 * purchase proposal to the seller.
 *
 * The two lookups, the purchase and the profile [me] read are injectable.
 */
class BuyViewModel(
    private val sellerId: String,
    private val gameId: String,
    private val loadSeller: suspend () -> ApiPublicProfile? = { Session.api.user(sellerId) },
    private val loadGame: suspend () -> ApiGame? = { Session.games(listOf(gameId)).firstOrNull() },
    private val me: () -> ApiProfile? = { Session.profile.value },
    private val purchase: suspend () -> Unit = {
        Session.api.proposePurchase(sellerId, gameId)
        // The proposal went through; a failed refresh afterwards is ignored.
        try {
            Session.refresh(force = true)
            Badges.refresh()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being swallowed as a
            // failed refresh.
            throw e
        } catch (_: Exception) {
        }
    },
) : ViewModel() {

    private val _state = MutableStateFlow(BuyUiState())
    val state: StateFlow<BuyUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Only the state changes; sending, sent and errorRes carry over.
        _state.update { it.copy(state = BuyState.Loading) }
        viewModelScope.launch {
            val state = try {
                val seller = loadSeller()
                // Runs only after the seller lookup succeeds; any exception from either lookup
                // yields Failed.
                val game = loadGame()
                BuyState.of(seller, game, me())
            } catch (e: CancellationException) {
                // Rethrown so a cleared scope cancels the load rather than showing Failed.
                throw e
            } catch (_: Exception) {
                BuyState.Failed
            }
            _state.update { it.copy(state = state) }
        }
    }

    /**
     * Sends the purchase proposal. Does nothing while in flight, once sent, and
     * outside [BuyState.Ready]. Server errors saying the game is already owned
     * or no longer for sale update the state instead of showing a message.
     */
    fun send() {
        // Blocks double taps; once sent is true, every later call returns here.
        if (_state.value.sending || _state.value.sent) return
        if (_state.value.state !is BuyState.Ready) return
        // Clears the previous error so a stale message doesn't show during the retry.
        _state.update { it.copy(sending = true, errorRes = null) }
        viewModelScope.launch {
            try {
                purchase()
                _state.update { it.copy(sending = false, sent = true) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiError.Server) {
                _state.update {
                    // These codes move the state out of Ready, so send() stays a no-op afterwards;
                    // sent remains false.
                    when (e.code) {
                        "game_already_owned" -> it.copy(state = BuyState.AlreadyOwned, sending = false)
                        "game_not_shared", "game_not_for_sale" ->
                            it.copy(state = BuyState.NotForSale, sending = false)
                        else -> it.copy(sending = false, errorRes = e.messageRes())
                    }
                }
            } catch (e: Exception) {
                // State stays Ready and sending is cleared, so the buyer can retry.
                _state.update { it.copy(sending = false, errorRes = e.messageRes()) }
            }
        }
    }
}
