/*
 * Renders the exchanges screen: a top bar with a chats button and unread badge, three counted tabs
 * tied to a horizontal pager, and a list of exchange cards for each tab. State comes in from
 * ExchangesViewModel and from the shared Badges and Session objects. User actions go back as
 * view-model calls: refresh, cancel, messageShown and chatOpened. ExchangeCard lays out the two
 * sides of a deal, any cash top-up and an availability warning, then hosts the action content its
 * caller passes in. CounterSection and IncomingActions are building blocks for those action slots,
 * and cancelling goes through a confirmation dialog driven by one remembered state. formatDate and
 * formatMoney turn raw API values into display text and fall back instead of throwing.
 */
package app.galvaza.ui.exchanges

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.api.GameStatus
import app.galvaza.data.Badges
import app.galvaza.data.Session
import app.galvaza.ui.ColorButton
import app.galvaza.ui.CountTab
import app.galvaza.ui.CountTabs
import app.galvaza.ui.EmptyState
import app.galvaza.ui.Loading
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.accent
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import app.galvaza.ui.sales.purchaseSides
import app.galvaza.ui.softText
import app.galvaza.ui.successColor
import app.galvaza.ui.sunkBackground
import app.galvaza.ui.wishlistColor
import java.text.NumberFormat
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Currency
import kotlinx.coroutines.launch

/**
 * Slot contents are kept as top-level values so each lambda is allocated once and the same
 * instance is passed to TopAppBar, item or TextButton on every recomposition.
 */
private val exchangesTitle: @Composable () -> Unit = {
    Text(
        s(R.string.exchanges_title),
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Typed with a BoxScope receiver because BadgedBox takes its content as a BoxScope lambda.
 */
private val badgeIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        Icons.Filled.Email,
        contentDescription = s(R.string.chats_title),
    )
}

/**
 * The LazyItemScope receiver lets this value be passed straight to item(content = ...).
 */
private val emptyInboxItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_inbox_title),
        message = s(R.string.exchanges_empty_inbox_message),
    )
}

private val incomingHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(text = s(R.string.exchanges_incoming))
}

private val proposedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(text = s(R.string.exchanges_proposed_by_you))
}

private val emptyAcceptedItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_accepted_title),
        message = s(R.string.exchanges_empty_accepted_message),
    )
}

private val emptyCompletedItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_completed_title),
        message = s(R.string.exchanges_empty_completed_message),
    )
}

/**
 * The OK label is drawn in failureColor because it confirms a cancellation.
 */
private val okButtonText: @Composable RowScope.() -> Unit = {
    Text(
        s(R.string.common_ok),
        color = failureColor,
    )
}

private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(s(R.string.common_cancel))
}

private val showAnywayText: @Composable RowScope.() -> Unit = {
    Text(s(R.string.exchanges_show_anyway))
}

/**
 * The exchanges screen, in three tabs: Inbox (pending), Accepted and Completed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExchangesScreen(
    onChats: () -> Unit,
    onChat: (threadId: String) -> Unit,
    onUser: (userId: String) -> Unit,
    vm: ExchangesViewModel = viewModel(),
) {
    // Both the State object and its delegated value are kept: the State object is handed to child
    // action composables so they read the latest state, and the delegated value drives this
    // screen.
    val uiState = vm.state.collectAsStateWithLifecycle()
    val ui by uiState
    val badges by Badges.state.collectAsStateWithLifecycle()
    // Refresh the session and the badge counts when the screen opens.
    LaunchedEffect(Unit) {
        Session.refresh()
        Badges.refresh()
    }
    val profile by Session.profile.collectAsStateWithLifecycle()
    // Games you already hold: owned plus shared.
    val heldGameIds = remember(profile) {
        // Example: owned {a, b} and shared {b, c} give {a, b, c}. A null profile gives an empty
        // set. The set is recomputed only when profile changes, and it is passed to
        // ExchangeControls.
        profile?.let { (it.gamesWith(GameStatus.OWNED) + it.gamesWith(GameStatus.SHARED)).toSet() }
            ?: emptySet()
    }
    // Three pages match the three tabs and the 0, 1 and else branches of the pager content below.
    val pagerState = rememberPagerState(pageCount = { 3 })
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val resources = LocalResources.current
    // This is the exchange waiting for cancel confirmation, and null means no dialog. The same
    // State is handed to card content so it can request a confirmation, and the dialog at the end
    // of this function reads it.
    val confirmCancel = remember { mutableStateOf<ApiExchange?>(null) }
    var pendingCancel by confirmCancel

    // Show transient feedback from the ViewModel, then clear it.
    LaunchedEffect(ui.errorRes, ui.doneRes) {
        (ui.errorRes ?: ui.doneRes)?.let {
            // errorRes wins when both messages are set. showSnackbar suspends until the snackbar
            // is dismissed or times out, so messageShown runs only afterwards. If either key
            // changes in the meantime, the effect restarts and this coroutine is cancelled before
            // it clears anything.
            snackbar.showSnackbar(resources.getString(it))
            vm.messageShown()
        }
    }
    // Open the chat the state asks for, then clear the request.
    LaunchedEffect(ui.openChat) {
        // Clearing the request after navigating keeps the effect from calling onChat again for the
        // same thread when the screen comes back into composition with the value still set.
        ui.openChat?.let { threadId ->
            onChat(threadId)
            vm.chatOpened()
        }
    }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = exchangesTitle,
                    actions = {
                        IconButton(onClick = onChats) {
                            // The badge is drawn only for a positive unread count, so zero shows
                            // the bare icon.
                            BadgedBox(badge = {
                                if (badges.unreadChats > 0) Badge { Text("${badges.unreadChats}") }
                            }, content = badgeIcon)
                        }
                    },
                    colors = barColors(),
                )
                // Tab counts are the sizes of pending, accepted and completed, and the Completed
                // tab gets no colour. A tap jumps to its page with scrollToPage, with no
                // animation, inside a coroutine because the call suspends.
                CountTabs(
                    listOf(
                        CountTab(s(R.string.exchanges_tab_inbox), ui.pending.size, wishlistColor),
                        CountTab(s(R.string.exchanges_tab_accepted), ui.accepted.size, successColor),
                        CountTab(s(R.string.exchanges_tab_completed), ui.completed.size, null),
                    ),
                    pagerState.currentPage,
                    { scope.launch { pagerState.scrollToPage(it) } },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        if (ui.loading) {
            // While loading, the whole body is replaced by the spinner, so the pager and its page
            // state are not composed.
            Box(Modifier.padding(padding)) { Loading() }
        } else {
            // isRefreshing is fixed to false, so the pull indicator does not stay shown while
            // vm.refresh runs.
            PullToRefreshBox(
                isRefreshing = false,
                onRefresh = vm::refresh,
                modifier = Modifier.padding(padding),
            ) {
                // Swiping the pager switches tabs.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                ) { page ->
                LazyColumn(Modifier.fillMaxSize().bounce(true).padding(horizontal = 16.dp)) {
                    when (page) {
                        0 -> {
                            // The inbox empty state depends on ui.pending, while the rows below
                            // come from ui.incoming and ui.proposed. Each section header appears
                            // only when its list has entries.
                            if (ui.pending.isEmpty()) item(content = emptyInboxItem)
                            // Directed offers arriving at you — actionable first.
                            if (ui.incoming.isNotEmpty()) item(content = incomingHeader)
                            // Keys are exchange ids, so rows keep their state when lists reorder.
                            // LazyColumn rejects duplicate keys, so one id must not appear in both
                            // incoming and proposed.
                            items(ui.incoming, key = { it.id }) { exchange ->
                                ExchangeCard(exchange, ui, onUser) { ExchangeControls(exchange, vm, heldGameIds, uiState) }
                            }
                            // Directed offers you sent, awaiting the recipient's decision.
                            if (ui.proposed.isNotEmpty()) item(content = proposedHeader)
                            // Your own offers get waiting content plus access to the cancel
                            // confirmation, not the accept, counter and deny controls.
                            items(ui.proposed, key = { it.id }) { exchange ->
                                ExchangeCard(exchange, ui, onUser) { ExchangeWaitingContent(exchange, uiState, confirmCancel) }
                            }
                        }

                        1 -> {
                            if (ui.accepted.isEmpty()) item(content = emptyAcceptedItem)
                            // Accepted exchanges get action content that can also request a cancel
                            // confirmation.
                            items(ui.accepted, key = { it.id }) { exchange ->
                                ExchangeCard(exchange, ui, onUser) { ExchangeActionsContent(exchange, vm, uiState, confirmCancel) }
                            }
                        }

                        else -> {
                            if (ui.completed.isEmpty()) item(content = emptyCompletedItem)
                            // Completed exchanges are read-only and show only their status text.
                            items(ui.completed, key = { it.id }) { exchange ->
                                ExchangeCard(exchange, ui, onUser) { ExchangeStatusText(exchange) }
                            }
                        }
                    }
                }
                }
            }
        }
    }

    // OK cancels and then closes the dialog. Dismissing it or tapping Cancel only clears the
    // pending exchange. The message differs for purchases.
    pendingCancel?.let { exchange ->
        AlertDialog(
            onDismissRequest = { pendingCancel = null },
            text = {
                Text(
                    s(
                        if (exchange.isPurchase) R.string.exchanges_cancel_purchase_confirm
                        else R.string.exchanges_cancel_confirm,
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.cancel(exchange); pendingCancel = null }, content = okButtonText)
            },
            dismissButton = {
                TextButton(onClick = { pendingCancel = null }, content = cancelButtonText)
            },
        )
    }
}

/** One exchange card: who you're trading with (tappable) + the deal + trailing actions. */
@Composable
internal fun ExchangeCard(
    exchange: ApiExchange,
    state: ExchangesUiState,
    onUser: (String) -> Unit,
    actions: @Composable () -> Unit,
) {
    // If the other user is not in state.users, the name falls back to the unknown-user label. The
    // tap still navigates as long as otherId is known, and does nothing only when otherId is null.
    val otherId = exchange.otherUserId(state.me)
    val other = otherId?.let { state.users[it] }
    Column(
        Modifier
            .padding(vertical = 8.dp)
            .fillMaxWidth()
            .background(sunkBackground, RoundedCornerShape(14.dp))
            .padding(12.dp),
    ) {
        // The other person (tappable) with their city + the sent date.
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { otherId?.let(onUser) }, contentPadding = PaddingValues(0.dp)) {
                Text(
                    other?.name ?: s(R.string.exchanges_unknown_user),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The city suffix appears only when the user, their city and its name are all present.
            other?.city?.name?.let { city ->
                Text(
                    " · $city",
                    color = softText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The weighted spacer pushes the date to the end of the row.
            Box(Modifier.weight(1f))
            // A missing createdAt becomes an empty string, which formatDate turns into blank text.
            Text(
                formatDate(exchange.createdAt.orEmpty()),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        HorizontalDivider()

        // The branches are checked in order and the first match wins: multi-offer to you,
        // multi-offer from you, purchase, then plain swap. A multi-offer that is no longer pending
        // falls through to the purchase or swap layout.
        if (exchange.isMultiOffer && exchange.recipientId == state.me && exchange.status == "pending") {
            // A pending multi-offer sent to you: your side, plus a hint to pick a game.
            Side(s(R.string.exchanges_you_offer), exchange.gives(state.me))
            Text(
                s(R.string.exchanges_tap_game_you_want),
                color = softText,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 8.dp),
            )
        } else if (exchange.isMultiOffer && exchange.proposerId == state.me && exchange.status == "pending") {
            // A pending multi-offer you sent: the games you offer, then what you receive.
            Side(s(R.string.exchanges_you_offer_they_pick), exchange.offeredTitles())
            HorizontalDivider()
            // A null received title shows the unknown-game label instead of an empty line.
            Side(s(R.string.exchanges_you_receive), exchange.gets(state.me) ?: s(R.string.exchanges_unknown_game))
        } else if (exchange.isPurchase) {
            // A purchase: the two sides come from purchaseSides.
            val price = exchange.price?.let { formatMoney(it, exchange.currencyCode) }
            // price is null when the exchange has no price. The unknown-game label is passed in as
            // purchaseSides' fallback title.
            val (youOffer, youReceive) = purchaseSides(
                exchange,
                state.me,
                price,
                s(R.string.exchanges_unknown_game),
            )
            Side(s(R.string.exchanges_you_offer), youOffer)
            HorizontalDivider()
            Side(s(R.string.exchanges_you_receive), youReceive)
        } else {
            // The original offered game, shown struck through next to the current one while the
            // exchange is pending.
            val original = exchange.originalOfferedGameTitle
                ?.takeIf { exchange.status == "pending" }
            // The struck-through original goes on the side the proposer offers. Example: if you
            // proposed and the original is A while the current game is B, your offer side shows A
            // struck through next to B. Otherwise it appears on your receive side. If gives is
            // null, the offer side is skipped but the divider is still drawn.
            val youProposed = exchange.proposerId == state.me
            exchange.gives(state.me)?.let { you ->
                Side(s(R.string.exchanges_you_offer), you, original = original.takeIf { youProposed })
            }
            HorizontalDivider()
            Side(
                s(R.string.exchanges_you_receive),
                exchange.gets(state.me) ?: s(R.string.exchanges_unknown_game),
                original = original.takeIf { !youProposed },
            )
        }
        // The direction comes from comparing two booleans. Payer "proposer" while you are the
        // proposer gives true == true, so the money is from you. Payer "proposer" while you are
        // the recipient gives true == false, so it is to you. Any payer value other than
        // "proposer" counts as the other party.
        exchange.topUp?.let { topUp ->
            val amount = formatMoney(topUp.amount, topUp.currencyCode)
            val label = s(
                if ((topUp.payer == "proposer") == (exchange.proposerId == state.me)) R.string.exchanges_topup_from_you
                else R.string.exchanges_topup_to_you,
                amount,
            )
            Text(label, color = softText, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
        // The unavailability warning shows only while pending, and its wording depends on whether
        // the exchange is a sale or a share.
        if (exchange.unavailableReason != null && exchange.status == "pending") {
            Text(
                s(
                    if (exchange.isPurchase) R.string.exchanges_removed_from_sale
                    else R.string.exchanges_no_longer_for_share,
                ),
                color = failureColor,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // The caller's action content is stacked here with 4dp spacing below the deal.
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) { actions() }
    }
}

/**
 * Renders one labelled side of a deal, and a null title shows as empty text.
 */
@Composable
private fun Side(label: String, title: String?, original: String? = null) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(label, color = softText, style = MaterialTheme.typography.labelSmall)
        // Without an original, the title is shown plain. With one, the FlowRow wraps the current
        // title onto a new line when both do not fit.
        if (original == null) {
            Text(title.orEmpty(), fontWeight = FontWeight.SemiBold)
        } else {
            // The original game struck through and dimmed, with the current game next to it.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(original, color = softText, textDecoration = TextDecoration.LineThrough)
                Text(title.orEmpty(), color = accent, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The expandable "pick another of your games" section for a counter-offer.
 */
@Composable
internal fun CounterSection(
    exchange: ApiExchange,
    proposerName: String,
    panel: CounterPanel?,
    onToggle: () -> Unit,
    onPick: (gameId: String) -> Unit,
    onShowAnyway: () -> Unit,
) {
    // A null panel means collapsed. The toggle button stays visible either way, and its arrow
    // rotates 90 degrees when a panel is present.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        TextButton(onClick = onToggle, contentPadding = PaddingValues(0.dp)) {
            Text(s(R.string.exchanges_see_other_games, proposerName), color = accent, fontWeight = FontWeight.Medium)
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                null,
                tint = accent,
                modifier = Modifier.rotate(if (panel != null) 90f else 0f),
            )
        }
        if (panel != null) {
            // Loading takes precedence over an error, and an error over the game list.
            when {
                panel.loading -> Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                panel.errorRes != null -> Text(
                    s(panel.errorRes),
                    color = failureColor,
                    style = MaterialTheme.typography.bodySmall,
                )
                else -> {
                    if (panel.games.isEmpty()) {
                        Text(
                            s(R.string.exchanges_no_other_games),
                            color = softText,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp)),
                        ) {
                            // Each whole row is a selectable radio-role target that reports the
                            // game id through onPick. Only the game whose id equals panel.picked
                            // is shown selected.
                            panel.games.forEach { game ->
                                val selected = panel.picked == game.id
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .selectable(selected, role = Role.RadioButton, onClick = { onPick(game.id) })
                                        .padding(end = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // onClick = null: the row owns the tap target.
                                    RadioButton(selected, onClick = null, modifier = Modifier.padding(12.dp))
                                    Text(game.name, modifier = Modifier.weight(1f))
                                    // A price is shown only for games that have an entry in
                                    // panel.prices, formatted with the panel currency.
                                    panel.prices[game.id]?.let { price ->
                                        Text(formatMoney(price, panel.currencyCode), color = softText, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                        // Direction of the money for the picked game.
                        val picked = panel.picked
                        // takeIf turns the result into null when nothing is picked, which hits the
                        // null branch below. A picked game with no price entry is still passed to
                        // counterTopUp, with a null price.
                        val topUp = counterTopUp(exchange, picked?.let { panel.prices[it] }, panel.currencyCode)
                            .takeIf { panel.picked != null }
                        when (topUp) {
                            is CounterTopUp.ToYou -> TopUpLine(
                                s(R.string.exchanges_topup_to_you, formatMoney(topUp.amount, topUp.currencyCode)),
                            )
                            is CounterTopUp.FromYou -> TopUpLine(
                                s(R.string.exchanges_topup_from_you, formatMoney(topUp.amount, topUp.currencyCode)),
                            )
                            CounterTopUp.None -> TopUpLine(s(R.string.exchanges_no_cash_topup))
                            null -> { /* nothing picked */ }
                        }
                    }
                    // The show-anyway button depends only on panel.incompatible, so it can appear
                    // under both the empty message and the list.
                    if (panel.incompatible.isNotEmpty()) {
                        TextButton(onClick = onShowAnyway, content = showAnywayText)
                    }
                }
            }
        }
    }
}

@Composable
private fun TopUpLine(text: String) {
    Text(
        text,
        color = softText,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Per-game accept buttons plus Deny (multi-offer), or Approve/Counter-offer + Deny in a row. */
@Composable
internal fun IncomingActions(
    exchange: ApiExchange,
    held: Set<String>,
    busy: Boolean,
    counterPicked: Boolean,
    onAccept: (giveGameId: String?) -> Unit,
    onCounter: () -> Unit,
    onDeny: () -> Unit,
) {
    // Null candidates are treated as none.
    val candidates = exchange.candidates.orEmpty()
    if (exchange.isMultiOffer) {
        // Games you already hold are left out entirely, and unavailable ones stay visible but
        // disabled. Example: candidates A, B and C with held {B} and C unavailable give an enabled
        // A and a disabled C. Being busy disables every button.
        candidates.filter { it.gameId !in held }.forEach { game ->
            TextButton(onClick = { onAccept(game.gameId) }, enabled = !busy && game.unavailableReason == null) {
                Text(game.title)
            }
        }
        ColorButton(s(R.string.exchanges_deny), failureColor, onDeny, enabled = !busy)
    } else if (counterPicked) {
        // Once a counter game is picked, Counter-offer takes Approve's place. Deny is disabled
        // only while busy, never by unavailability.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ColorButton(
                s(R.string.exchanges_counter_offer),
                successColor,
                onCounter,
                Modifier.weight(1f),
                enabled = !busy && exchange.unavailableReason == null,
            )
            ColorButton(s(R.string.exchanges_deny), failureColor, onDeny, Modifier.weight(1f), enabled = !busy)
        }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Approve sends the id of the single candidate, or null when there are zero or several
            // candidates.
            ColorButton(
                s(R.string.exchanges_approve),
                successColor,
                { onAccept(candidates.singleOrNull()?.gameId) },
                Modifier.weight(1f),
                enabled = !busy && exchange.unavailableReason == null,
            )
            ColorButton(s(R.string.exchanges_deny), failureColor, onDeny, Modifier.weight(1f), enabled = !busy)
        }
    }
}

/**
 * Parses an ISO-8601 timestamp with offset and keeps the date in that offset, not the device zone,
 * then formats it in the default locale's short style. Empty or malformed input yields an empty
 * string.
 */
private fun formatDate(iso: String): String = runCatching {
    OffsetDateTime.parse(iso).toLocalDate()
        .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))
}.getOrDefault("")

/**
 * amount is formatted as whole currency units, not minor units. Example: 1250 with "EUR" in a US
 * English locale gives €1,250. An unknown code makes Currency.getInstance throw, which falls back
 * to "1250 XYZ". A null or blank code gives plain "1250" with no symbol.
 */
fun formatMoney(amount: Int, currencyCode: String?): String {
    // A new formatter for the default locale is built on each call, with fraction digits turned
    // off so whole amounts show no decimals.
    val format = NumberFormat.getCurrencyInstance().apply { maximumFractionDigits = 0 }
    if (!currencyCode.isNullOrBlank()) {
        return runCatching {
            format.currency = Currency.getInstance(currencyCode)
            format.format(amount)
        }.getOrDefault("$amount $currencyCode")
    }
    return amount.toString()
}
