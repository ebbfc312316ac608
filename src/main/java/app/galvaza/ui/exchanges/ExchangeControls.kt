/*
 * Renders the controls for one exchange: a label for purchase requests, a counter section when the
 * current user may counter it, and the incoming action buttons. Each value is read from the shared
 * UI state on recomposition, and each user action is passed to the view model together with this
 * exchange.
 */
package app.galvaza.ui.exchanges

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.ui.s
import app.galvaza.ui.softText

@Composable
internal fun ExchangeControls(
    exchange: ApiExchange,
    vm: ExchangesViewModel,
    held: Set<String>,
    state: State<ExchangesUiState>,
) {
    // Falls back to the unknown-user string when there is no proposer id, no matching user, or a
    // blank name.
    val otherName = exchange.proposerId
        ?.let { id -> state.value.users[id]?.name?.takeIf { it.isNotBlank() } }
        ?: s(R.string.exchanges_unknown_user)
    // Only a counter panel open for this exchange is used; a panel belonging to another exchange
    // gives null here.
    val counter: CounterPanel? =
        state.value.counter?.takeIf { it.exchangeId == exchange.id }

    // Purchase requests get a label above the actions.
    if (exchange.isPurchase) {
        Text(
            s(R.string.exchanges_new_purchase),
            color = softText,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    // Counter controls only when the current user may counter this exchange.
    if (exchange.isCounterableBy(state.value.me)) {
        CounterSection(
            exchange = exchange,
            proposerName = otherName,
            panel = counter,
            onToggle = { vm.toggleCounter(exchange) },
            onPick = vm::pickCounterGame,
            onShowAnyway = vm::showIncompatibleCounterGames,
        )
    }

    val busy = state.value.busy.contains(exchange.id)
    val composingSwap = counter?.picked != null // a counter game has been picked
    IncomingActions(
        exchange = exchange,
        held = held,
        busy = busy,
        counterPicked = composingSwap,
        onAccept = { id -> vm.accept(exchange, id) },
        onCounter = { vm.sendCounter(exchange) },
        onDeny = { vm.cancel(exchange) },
    )
}
