/*
 * Shows the purchase request for one seller's game, driven by BuyViewModel's state flow. ui.state
 * chooses among loading, a failure with retry through vm.load, not-for-sale, already-owned and the
 * ready layout. The sending, sent and errorRes flags live on the outer ui object beside that
 * choice. When sent becomes true, the effect moves to Exchanges once.
 */
package app.galvaza.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.ui.EmptyState
import app.galvaza.ui.GameRow
import app.galvaza.ui.Loading
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.barColors
import app.galvaza.ui.exchanges.formatMoney
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import app.galvaza.ui.softText

/**
 * Buying [gameId] from [userId]: the game, its price and the purchase request. [nothingToOffer]
 * adds the note for a buyer with no games to swap; once sent, the request shows in Exchanges.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyScreen(userId: String, gameId: String, nothingToOffer: Boolean, onBack: () -> Unit, onExchanges: () -> Unit) {
    // The key gives each seller and game pair its own view model, so opening another game does not
    // reuse earlier state.
    val vm: BuyViewModel = viewModel(key = "$userId/$gameId") { BuyViewModel(userId, gameId) }
    val ui by vm.state.collectAsStateWithLifecycle()
    // Keyed on sent, so the navigation runs when the flag changes to true, not on each
    // recomposition.
    LaunchedEffect(ui.sent) { if (ui.sent) onExchanges() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.buy_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back)) }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Binding the value to state lets the Ready branch smart-cast and read game, price and
            // seller; the when lists each state the screen handles.
            when (val state = ui.state) {
                BuyState.Loading -> Loading()
                // Retry calls vm.load again, which is expected to move the state back through
                // loading.
                BuyState.Failed -> EmptyState(
                    title = s(R.string.buy_load_failed),
                    actionLabel = s(R.string.common_try_again),
                    onAction = vm::load,
                )
                BuyState.NotForSale -> EmptyState(title = s(R.string.buy_not_for_sale))
                BuyState.AlreadyOwned -> EmptyState(title = s(R.string.error_game_already_owned))
                is BuyState.Ready -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The seller's name goes into the row's secondary line.
                    GameRow(state.game, meta = state.sellerName)
                    // The price is formatted together with the listing's currency code.
                    Text(
                        formatMoney(state.price, state.currencyCode),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(s(R.string.buy_seller_note), color = softText)
                    // This note depends only on the caller's nothingToOffer flag, not on view
                    // model state.
                    if (nothingToOffer) Text(s(R.string.buy_nothing_to_offer), color = softText)
                    // A send error is shown inline above the button and stays until the view model
                    // clears errorRes.
                    ui.errorRes?.let { Text(s(it), color = failureColor) }
                    // busy follows ui.sending while the request is in flight.
                    PrimaryButton(s(R.string.buy_send), vm::send, busy = ui.sending)
                }
            }
        }
    }
}
