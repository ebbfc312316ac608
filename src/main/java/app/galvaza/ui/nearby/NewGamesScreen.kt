/*
 * Builds the "New games" screen and the app-bar bell button that opens it. NewGamesScreen collects
 * NewGamesViewModel's state and shows one of three bodies: a loading indicator, a full-screen
 * error with a retry, or a pull-to-refresh list. Errors that arrive while lists exist go to a
 * snackbar instead and are cleared through messageShown. The filter tabs and the list both read
 * counts and groups for the current filter from that state, and tab selection, refresh and "show
 * other consoles" are passed back to the view model. NewGamesList lays out the day groups, then an
 * optional "show more" button, then a section of other-console games, and a tapped row is routed
 * through NewGameDestination.
 */
package app.galvaza.ui.nearby

import android.text.format.DateFormat
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.galvaza.R
import app.galvaza.api.NewGame
import app.galvaza.data.NewGamesBell
import app.galvaza.ui.CountTab
import app.galvaza.ui.CountTabs
import app.galvaza.ui.EmptyState
import app.galvaza.ui.GameRow
import app.galvaza.ui.Loading
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.wishlistColor

import java.time.LocalDate
import java.time.ZoneId
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The "New games" icon in the app bar, with a dot badge while NewGamesBell reports new games. */
@Composable
fun NewGamesBellButton(onClick: () -> Unit) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // badge follows NewGamesBell whenever the button is on screen.
    val hasNew by NewGamesBell.hasNew.collectAsStateWithLifecycle()
    IconButton(onClick = onClick) {
        BadgedBox(badge = { if (hasNew) Badge() }) { NewGamesBellIcon() }
    }
}

/**
 * The "New games" screen: new games grouped by day.
 * Filters: "All" / "From the wishlist".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGamesScreen(
    onBack: () -> Unit,
    onUser: (String) -> Unit,
    onOwners: (String) -> Unit,
    vm: NewGamesViewModel = viewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val resources = LocalResources.current

    // An error while the lists are loaded shows as a snackbar. Without lists
    // (lists == null) the error shows full screen below.
    LaunchedEffect(state.errorRes, state.lists != null) {
        val message = state.errorRes
        if (message != null && state.lists != null) {
            snackbar.showSnackbar(resources.getString(message))
            vm.messageShown()
        }
    }

    // NewGameDestination.of picks the target from the game: a single owner opens that user,
    // otherwise the owners list for the game id.
    val open: (NewGame) -> Unit = { item ->
        when (val destination = NewGameDestination.of(item.game)) {
            is NewGameDestination.Owner -> onUser(destination.userId)
            is NewGameDestination.Owners -> onOwners(destination.gameId)
        }
    }

    Scaffold(
        topBar = {
            Column(horizontalAlignment = Alignment.Start) {
                TopAppBar(
                    title = { NewGamesTitle() },
                    navigationIcon = {
                        IconButton(onClick = onBack) { BackIcon() }
                    },
                    colors = barColors(),
                )
                // Tabs follow the declaration order of NewGamesFilter.entries, and selected and
                // onSelect use positions in this same list, so an index always maps back to the
                // right filter. Every entry other than ALL gets the wishlist label.
                val filters = NewGamesFilter.entries
                CountTabs(
                    tabs = filters.map { filter ->
                        CountTab(
                            title = s(
                                if (filter == NewGamesFilter.ALL) R.string.new_games_filter_all
                                else R.string.new_games_filter_wishlist
                            ),
                            count = state.count(filter),
                            color = null,
                        )
                    },
                    selected = filters.indexOf(state.filter),
                    onSelect = { vm.select(filters[it]) },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Order matters: loading is checked first, so a retry that starts while lists is null
            // shows Loading rather than the error view.
            when {
                state.loading -> Loading()
                // Reached only when not loading and there are no lists; the message line is
                // omitted when errorRes is null.
                state.lists == null -> EmptyState(
                    title = s(R.string.new_games_load_failed),
                    message = state.errorRes?.let { s(it) },
                    actionLabel = s(R.string.common_try_again),
                    onAction = vm::refresh,
                )
                else -> PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = vm::refresh,
                ) {
                    NewGamesList(
                        state = state,
                        open = open,
                        onShowOthers = vm::showOtherConsoles,
                    )
                }
            }
        }
    }
}

@Composable
private fun NewGamesList(
    state: NewGamesUiState,
    open: (NewGame) -> Unit,
    onShowOthers: () -> Unit,
) {
    val filter = state.filter
    // days and the two other-console values are all derived for the current filter, so switching
    // tabs changes the groups and the counts together.
    val days = state.days(filter)
    val hiddenOthers = state.hiddenOtherConsoleCount(filter)
    val others = state.shownOtherConsoleGames(filter)
    // The first locale of the configuration is used for the day headers.
    val locale = LocalConfiguration.current.locales[0]
    LazyColumn(Modifier.fillMaxSize().bounce(true)) {
        // The empty view is picked in order: hidden other-console games first, with a button to
        // show them; then the wishlist wording; then the general wording.
        if (days.isEmpty() && others.isEmpty()) {
            item {
                // Games for other consoles show only when the user asks for them.
                if (hiddenOthers > 0) EmptyState(
                    title = s(R.string.new_games_other_consoles_empty_title),
                    message = pluralStringResource(
                        R.plurals.new_games_other_consoles_empty_text,
                        hiddenOthers, hiddenOthers,
                    ),
                    actionLabel = s(R.string.new_games_other_consoles_show),
                    onAction = onShowOthers,
                )
                else if (filter == NewGamesFilter.WISHLIST) EmptyState(
                    title = s(R.string.new_games_empty_title),
                    message = s(R.string.new_games_empty_wishlist_text),
                )
                else EmptyState(
                    title = s(R.string.new_games_empty_title),
                    message = s(R.string.new_games_empty_text),
                )
            }
        } else {
            days.forEach { group ->
                item(key = "day-${group.day}") { SectionHeader(dayTitle(group.day, locale)) }
                // Row keys join the day and the game id, so the same game listed under two days
                // still gets a unique key, which LazyColumn requires.
                items(
                    group.games.size,
                    key = { "${group.day}-${group.games[it].game.id}" },
                    contentType = { null },
                ) { NewGameRow(group.games[it], open) }
            }

            // Shown below the day groups while some other-console games are still hidden. The text
            // is the count plus the "show" label.
            if (hiddenOthers > 0) item(key = "more") {
                TextButton(onClick = onShowOthers, Modifier.padding(horizontal = 8.dp)) {
                    Text(
                        s(R.string.new_games_other_consoles_more, hiddenOthers) +
                            " · " + s(R.string.new_games_other_consoles_show),
                        color = softText,
                    )
                }
            }

            if (others.isNotEmpty()) {
                item(key = "others") { OthersHeader() }
                // The "other-" prefix keeps these keys apart from the day rows, even for a game
                // that appears in both places.
                items(
                    others.size,
                    key = { "other-${others[it].game.id}" },
                    contentType = { null },
                ) { NewGameRow(others[it], open) }
            }
        }
    }
}

/** A new game's row: the usual game row, plus a bookmark in the wishlist colour only for a wishlisted game. */
@Composable
private fun NewGameRow(game: NewGame, open: (NewGame) -> Unit) {
    // The trailing lambda is GameRow's extra slot; it stays empty when the game is not wishlisted.
    GameRow(game.game, onClick = { open(game) }) {
        if (game.wishlisted) Icon(
            painter = painterResource(R.drawable.ic_bookmark),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = wishlistColor,
        )
    }
}

/** "Today" / "Yesterday", else the date in the given locale, in the pattern from bestDateTimePattern,
 *  with its first letter capitalised. */
@Composable
private fun dayTitle(date: LocalDate, locale: Locale): String {
    // LocalDate.now uses the system default zone, the same zone used for the Date conversion
    // below, so "today" and the formatted date agree.
    val today = LocalDate.now()
    return when (date) {
        today -> s(R.string.new_games_today)
        today.minusDays(1) -> s(R.string.new_games_yesterday)
        else -> {
            // getBestDateTimePattern turns the skeleton (full weekday, day of month, full month)
            // into the field order and separators the locale uses.
            val pattern = DateFormat.getBestDateTimePattern(locale, "EEEEdMMMM")
            // Midnight at the start of the day in the system zone is turned into a Date.
            // SimpleDateFormat uses the default zone, so it formats back to the same calendar day.
            val time = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant())
            SimpleDateFormat(pattern, locale).format(time).let {
                // Locales that write weekdays in lowercase get a capital first letter, e.g.
                // "lunes, 3 de marzo" becomes "Lunes, 3 de marzo". The isEmpty check keeps first()
                // from throwing on an empty result.
                if (it.isEmpty()) it else it.first().titlecase(locale) + it.substring(1)
            }
        }
    }
}

@Composable
private fun BoxScope.NewGamesBellIcon() {
    Icon(
        painter = painterResource(R.drawable.ic_notification),
        contentDescription = s(R.string.new_games_title)
    )
}

@Composable
private fun NewGamesTitle() {
    Text(text = s(R.string.new_games_title))
}

@Composable
private fun BackIcon() {
    // The AutoMirrored arrow flips in right-to-left layouts.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = s(R.string.common_back))
}

/**
 * The LazyItemScope receiver lets this be called directly inside a lazy list item.
 */
@Composable
private fun LazyItemScope.OthersHeader() {
    // Heading for the other-console section, placed as its own lazy item above those rows.
    SectionHeader(s(R.string.new_games_other_consoles_section))
}
