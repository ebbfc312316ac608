/*
 * Shows the user's games split by status as three swipeable pages, with count tabs above them, a
 * button to add a game and an optional note about share requests. State comes from
 * LibraryViewModel; every action goes back to it as a call. Tapping a game stores it in a local
 * selection, and that selection opens StatusSheet. Each choice in the sheet calls the view model
 * and then clears the selection, which closes the sheet. A one-off error or done message is shown
 * as a snackbar. A pending price entry in the state opens a PriceDialog.
 */
package app.galvaza.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.platform.LocalResources
import androidx.compose.runtime.rememberCoroutineScope
import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.GameStatus
import app.galvaza.model.Console
import app.galvaza.ui.bounce
import app.galvaza.ui.CountTab
import app.galvaza.ui.CountTabs
import app.galvaza.ui.EmptyState
import app.galvaza.ui.Loading
import app.galvaza.ui.GameRow
import app.galvaza.ui.accent
import app.galvaza.ui.color
import app.galvaza.ui.hairline
import app.galvaza.ui.labelRes
import app.galvaza.ui.softText
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.sales.PriceDialog
import app.galvaza.ui.sales.PricePill
import app.galvaza.ui.sales.priceTag
import app.galvaza.ui.sales.TermsChoices
import kotlinx.coroutines.launch

/**
 * This order sets the page index, the tab order and the row order in StatusSheet. Page n shows
 * libraryTabs[n], so page 1 is SHARED.
 */
private val libraryTabs = listOf(GameStatus.WISHLISTED, GameStatus.SHARED, GameStatus.OWNED)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    onAddGame: () -> Unit,
    onAccount: () -> Unit,
    vm: LibraryViewModel = viewModel(),
) {
    val uiState by vm.state.collectAsStateWithLifecycle()
    // The page count is read from libraryTabs, so it stays at 3 and always matches the tabs.
    val pagerState = rememberPagerState(pageCount = { libraryTabs.size })
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val res = LocalResources.current
    // Null means no sheet is open. It is kept with remember and not in the view model, so the
    // selection is lost on a configuration change.
    var selectedGame by remember { mutableStateOf<ApiGame?>(null) }

    // shows a one-off message (error/"added")
    LaunchedEffect(uiState.errorRes, uiState.doneRes) {
        // When both are set, the error wins over the done message. The effect is keyed on both, so
        // a change to either restarts it and cancels a snackbar that is still waiting.
        val msg = uiState.errorRes ?: uiState.doneRes
        if (msg != null) {
            snackbarHostState.showSnackbar(res.getString(msg))
            // This runs only after showSnackbar returns, which happens when the snackbar is
            // dismissed or times out. If a key changes first, the coroutine is cancelled and this
            // call is skipped for that message.
            vm.messageShown()
        }
    }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text(s(R.string.library_title), style = MaterialTheme.typography.titleLarge) },
                    actions = {
                        TextButton(onClick = onAccount) {
                            // Shows an empty label until a profile is loaded.
                            Text(uiState.profile?.username ?: "", color = softText)
                            Spacer(Modifier.size(8.dp))
                            Icon(Icons.Filled.Person, s(R.string.account_title), tint = softText)
                        }
                    },
                    colors = barColors(),
                )
                val tabs = libraryTabs.map {
                    // The count is null, not 0, when the games map has no entry for that status.
                    CountTab(s(it.tabRes()), uiState.games[it]?.size, it.color)
                }
                // animateScrollToPage suspends, so it is launched in the composition's scope.
                // Swiping and tapping a tab both move the same pagerState.
                CountTabs(tabs, pagerState.currentPage, { scope.launch { pagerState.animateScrollToPage(it) } })
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAddGame,
                modifier = Modifier.size(52.dp).border(0.5.dp, hairline, CircleShape),
                shape = CircleShape,
                containerColor = Color.White,
                contentColor = libraryTabs[pagerState.currentPage].color,
                elevation = FloatingActionButtonDefaults.elevation(2.dp, 2.dp, 2.dp, 2.dp),
            ) { Icon(Icons.Filled.Add, s(R.string.library_add_game)) }
        },
    ) { innerPadding ->
        if (uiState.loading) {
            // While loading, the share note and the pager are left out, and only the spinner
            // shows.
            Box(Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
                Loading()
            }
        } else {
            // The share note appears only when shareAskMessage returns a value. Its args are
            // spread into the string's format arguments.
            Column(Modifier.padding(innerPadding)) {
                // note about share requests
                shareAskMessage(uiState.shareAskers)?.let { ask ->
                    ShareAskNote(
                        text = s(ask.res, *ask.args.toTypedArray()),
                        onAdd = { vm.dismissShareAsks(onAddGame) },
                        onClose = { vm.dismissShareAsks() },
                    )
                }
                // weight(1f) gives the refresh box the rest of the column below the optional note.
                // A pull calls vm.refresh.
                PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = vm::refresh,
                    modifier = Modifier.weight(1f),
                ) {
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    val tab = libraryTabs[page]
                    // A status missing from the map counts as an empty list and shows the empty
                    // state.
                    val list = uiState.games[tab].orEmpty()
                    if (list.isEmpty()) {
                        EmptyState(
                            title = s(tab.emptyTitleRes()),
                            message = s(R.string.library_empty_message),
                            actionLabel = s(R.string.library_add_game),
                            onAction = onAddGame,
                        )
                    } else {
                        // The 80dp bottom padding leaves space below the last row, clear of the
                        // 52dp floating button.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().bounce(true),
                            contentPadding = PaddingValues(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 80.dp),
                        ) {
                            // Keys must be unique, and keying by id keeps each row tied to its
                            // game when the list changes.
                            items(list, key = { it.id }) { game ->
                                LibraryGameItem(game, tab, uiState, selectedGame, { selectedGame = it })
                            }
                        }
                    }
                }
                }
            }
        }
    }

    // The sheet is shown whenever a game is selected. Every callback sets the selection back to
    // null, so any choice closes it. current is null when no profile is loaded.
    selectedGame?.let { game ->
        StatusSheet(
            game = game,
            current = uiState.profile?.statusOf(game.id),
            onStatus = { vm.setStatus(game, it); selectedGame = null },
            onRemove = { vm.remove(game); selectedGame = null },
            onDismiss = { selectedGame = null },
            terms = {
                val offer = uiState.profile?.shareOffers?.get(game.id)
                val currency = uiState.profile?.currencyCode
                TermsChoices(offer, currency) { target ->
                    selectedGame = null
                    // The selection is cleared before chooseTerms is called, so the sheet closes
                    // first.
                    vm.chooseTerms(game.id, target)
                }
            },
        )
    }

    // dialog for entering a price
    uiState.priceEntry?.let { entry ->
        PriceDialog(
            target = entry.target,
            prefill = entry.prefill,
            onSave = vm::confirmPrice,
            onDismiss = vm::cancelPrice,
        )
    }
}

/** A game of the [tab] list; tapping it selects the game, which opens its status sheet. */
@Composable
private fun LazyItemScope.LibraryGameItem(
    game: ApiGame,
    tab: GameStatus,
    uiState: LibraryUiState,
    selected: ApiGame?,
    onSelect: (ApiGame) -> Unit,
) {
    // Tapping a row passes the game up to onSelect, which sets the screen's selection.
    GameRow(game, onClick = { onSelect(game) }) {
        // Only the For-share tab shows the sale price; other lists are not on offer.
        if (tab == GameStatus.SHARED) {
            // No pill is drawn when priceTag returns null, for example when the game has no share
            // offer.
            priceTag(uiState.profile?.shareOffers?.get(game.id), uiState.profile?.currencyCode)?.let { PricePill(it) }
        }
    }
}

/**
 * This when is used as a value with no else branch, so the compiler requires every GameStatus
 * value to be covered here.
 */
private fun GameStatus.tabRes() = when (this) {
    GameStatus.WISHLISTED -> R.string.library_tab_wishlist
    GameStatus.SHARED -> R.string.library_tab_for_share
    GameStatus.OWNED -> R.string.library_tab_library
}
/**
 * Gives the empty-state title for each tab, with the same exhaustive when.
 */
private fun GameStatus.emptyTitleRes() = when (this) {
    GameStatus.WISHLISTED -> R.string.library_empty_wishlist
    GameStatus.SHARED -> R.string.library_empty_for_share
    GameStatus.OWNED -> R.string.library_empty_library
}

// Bottom sheet for changing a game's status; for a shared game it also shows the terms choices.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusSheet(
    game: ApiGame,
    current: GameStatus?,
    onStatus: (GameStatus) -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
    terms: (@Composable () -> Unit)? = null,
) {
    // Dismissing the sheet by swipe or scrim calls onDismiss, which clears the caller's selection.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
            // The header shows the game name and the console's short name, joined by a middle dot.
            Text("${game.name} · ${Console.shortName(game.platformId)}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.size(8.dp))
            // There is one tappable row per status, in the same order as the library tabs.
            libraryTabs.forEach { tab ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Tapping the status the game already has only closes the sheet. For
                        // example, with current OWNED, tapping OWNED calls onDismiss and not
                        // onStatus.
                        if (tab != current) onStatus(tab) else onDismiss()
                    }.padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(tab.color))
                    Spacer(Modifier.size(12.dp))
                    Text(
                        s(tab.labelRes),
                        fontWeight = if (tab == current) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier.weight(1f),
                    )
                    // The check mark and the bold label both mark the current status only.
                    if (tab == current) Icon(Icons.Filled.Check, null, tint = accent)
                }
                HorizontalDivider()
            }
            // terms choices only for a shared game
            if (current == GameStatus.SHARED) terms?.invoke()
            // Remove is offered only when the game already has a status. The terms block above
            // appears only for SHARED and only when a terms lambda is passed.
            if (current != null) {
                TextButton(onClick = onRemove, modifier = Modifier.padding(top = 8.dp)) {
                    Text(s(R.string.common_remove))
                }
            }
        }
    }
}

// Note about share requests, with a button to add the game and a close button.
@Composable
private fun ShareAskNote(text: String, onAdd: () -> Unit, onClose: () -> Unit) {
    // The note uses the shared-status color: 12% alpha for the background and full color for the
    // add button.
    val shareColor = GameStatus.SHARED.color
    // Modifier order matters here. The first padding sits outside the clipped, tinted shape as a
    // margin, and the second sits inside it around the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(shareColor.copy(alpha = 0.12f))
            .padding(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        TextButton(onClick = onAdd) {
            Text(s(R.string.library_add_game), color = shareColor, fontWeight = FontWeight.SemiBold)
        }
        IconButton(onClick = onClose) {
            Icon(Icons.Filled.Close, null, tint = softText)
        }
    }
}
