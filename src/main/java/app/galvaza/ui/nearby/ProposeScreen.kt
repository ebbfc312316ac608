/*
 * Drives the swap-proposal flow for one of another user's games from ProposeViewModel's state
 * flow, sending every tap back to the view model. One-shot flags in the state (sent, limitReached,
 * errorRes) become navigation or snackbars through LaunchedEffect, each keyed on its own flag. The
 * body picks one of four layouts in a fixed order, while the bottom bar, top-up sheet and replace
 * dialog sit beside it and appear only when their own state allows. The replace dialog's confirm
 * button calls send again with replaceExisting = true.
 */
package app.galvaza.ui.nearby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.galvaza.R
import app.galvaza.api.ApiClient
import app.galvaza.ui.EmptyState
import app.galvaza.ui.GameRow
import app.galvaza.ui.Loading
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.s
import app.galvaza.ui.sales.TopUpButton
import app.galvaza.ui.sales.TopUpSheet
import app.galvaza.ui.softText

/**
 * Proposing a swap for their [gameId]: up to five of my games that run on their consoles, an
 * optional top-up on a one-for-one swap, and the send.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProposeScreen(
    userId: String,
    gameId: String,
    onBack: () -> Unit,
    onAddGame: () -> Unit,
    onExchanges: () -> Unit,
) {
    // The key makes each user and game pair get its own view model instance; without it, a second
    // proposal opened under the same owner would reuse the first pair's state.
    val vm: ProposeViewModel = viewModel(key = "propose/$userId/$gameId") { ProposeViewModel(userId, gameId) }
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Captured during composition because the effect's coroutine below cannot read composition
    // locals.
    val resources = LocalResources.current
    // Resolved here because pluralStringResource is composable and cannot run inside the effect;
    // the maximum serves both as the plural quantity and as the format argument.
    val limitText = pluralStringResource(R.plurals.propose_offer_limit, ApiClient.MAX_OFFERED_GAMES, ApiClient.MAX_OFFERED_GAMES)

    // The effect reruns only when sent changes, so navigation to Exchanges fires when it becomes
    // true and not on every recomposition.
    LaunchedEffect(state.sent) { if (state.sent) onExchanges() }
    // The effect restarts only when limitReached changes, so a later hit of the limit shows again
    // only if the flag has returned to false in between; limitShown is called after
    // proposeLimitSnackbar returns.
    LaunchedEffect(state.limitReached) {
        if (state.limitReached) {
            proposeLimitSnackbar(snackbar, limitText)
            vm.limitShown()
        }
    }
    // The error stays in the state until the next pick or send clears it.
    LaunchedEffect(state.errorRes) { state.errorRes?.let { snackbar.showSnackbar(resources.getString(it)) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = NearbyScreensComposableSingletons.proposeTitle,
                navigationIcon = { IconButton(onClick = onBack, content = NearbyScreensComposableSingletons.proposeBackIcon) },
                colors = barColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (state.myGames.isNotEmpty()) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The several-games note is drawn only when severalGamesCount gives a non-null
                // count for the current selection.
                severalGamesCount(state.selected)?.let { count ->
                    Text(pluralStringResource(R.plurals.propose_several_games, count, count), fontWeight = FontWeight.Medium)
                    Text(s(R.string.propose_several_games_note), color = softText, style = MaterialTheme.typography.bodySmall)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This button only opens the sheet through showTopUp(true); the sheet itself
                    // is drawn after the Scaffold whenever state.topUpSheet is set.
                    TopUpButton(state.topUpToSend, state.topUpAvailable) { vm.showTopUp(true) }
                    // Send is enabled only with at least one selected game and no incomplete
                    // top-up.
                    PrimaryButton(
                        s(R.string.propose_title),
                        { vm.send() },
                        Modifier.weight(1f),
                        enabled = state.selected.isNotEmpty() && !state.topUpIncomplete,
                        busy = state.sending,
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Order matters. Loading comes first, then a missing user with any error text. Next,
            // no games with noneCompatible false offers adding a game. No games with
            // noneCompatible true falls through to the list, which shows the none-compatible
            // message in place of rows.
            when {
                state.loading -> Loading()
                state.user == null -> EmptyState(message = state.errorRes?.let { s(it) })
                state.myGames.isEmpty() && !state.noneCompatible -> EmptyState(
                    s(R.string.propose_nothing_for_share_title),
                    s(R.string.propose_nothing_for_share_message),
                    s(R.string.library_add_game),
                    onAddGame,
                )
                else -> LazyColumn(Modifier.fillMaxSize().bounce(true)) {
                    // The header and row for their game are added only when theirGame is non-null.
                    state.theirGame?.let { game ->
                        item { SectionHeader(s(R.string.propose_their_game)) }
                        item { GameRow(game) }
                    }
                    // When noneCompatible is set, the list holds only their game and the message,
                    // with no checkboxes.
                    if (state.noneCompatible) {
                        item(content = NearbyScreensComposableSingletons.noneCompatibleEmptyState)
                    } else {
                        item(content = NearbyScreensComposableSingletons.yourGamesHeader)
                        val mine = state.myGames
                        // Rows are keyed by game id, so a row keeps its state when the list
                        // changes order; every row gets the same null content type.
                        items(
                            mine.size,
                            key = ProposeGameKeyAt({ it.id }, mine),
                            contentType = ItemContentTypeAt(ProposeGameNullContentType, mine),
                        ) { index ->
                            val game = mine[index]
                            // Row click and checkbox are both remembered per vm and game, so
                            // recomposition reuses the same handler objects; the check mark comes
                            // from whether game.id is in state.selected.
                            GameRow(game, onClick = remember(vm, game) { ProposeToggleAction(vm, game) }) {
                                Checkbox(game.id in state.selected, remember(vm, game) { ProposeToggleOnChange(vm, game) })
                            }
                        }
                    }
                }
            }
        }
    }

    if (state.topUpSheet) {
        // singleOrNull gives null for zero or several selected ids, so no game matches; for
        // example, with two games picked, mine is null and the sheet's title for my game falls
        // back to an empty string.
        val mine = state.myGames.firstOrNull { it.id == state.selected.singleOrNull() }
        TopUpSheet(
            draft = state.topUp,
            myGameTitle = mine?.name.orEmpty(),
            theirGameTitle = state.theirGame?.name.orEmpty(),
            theirName = state.user?.name,
            myListed = state.myListed(),
            theirListed = state.theirListed(),
            currencyCode = state.myCurrencyCode,
            incomplete = state.topUpIncomplete,
            onOn = vm::setTopUpOn,
            onPayer = vm::setTopUpPayer,
            onAmount = vm::setTopUpAmount,
            onClose = { vm.showTopUp(false) },
        )
    }
    // Shown while the state's askReplace flag is set.
    if (state.askReplace) {
        // One remembered instance serves both the dismiss request and the cancel button.
        val dismiss = remember(vm) { ProposeDismissReplaceAction(vm) }
        AlertDialog(
            onDismissRequest = dismiss,
            title = NearbyScreensComposableSingletons.pendingOfferTitle,
            text = NearbyScreensComposableSingletons.replaceMessage,
            confirmButton = {
                TextButton(onClick = { vm.send(replaceExisting = true) }, content = NearbyScreensComposableSingletons.replaceButtonText)
            },
            dismissButton = { TextButton(onClick = dismiss, content = NearbyScreensComposableSingletons.replaceCancelButtonText) },
        )
    }
}
