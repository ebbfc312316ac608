/*
 * Shows a search screen whose top-bar text field sends each edit to the view model, then renders
 * its state in order: a progress bar while searching, catalogue matches, a headed IGDB section and
 * a no-results prompt. Tapping a row calls into the view model, which sets pickConsoleFor or
 * sheetFor; those fields drive a console dialog and a status sheet drawn over the scaffold.
 * Messages go one way: the view model sets a string resource id, the screen shows it as a snackbar
 * and then calls messageShown. The session profile supplies each game's current status for the
 * sheet.
 */
package app.galvaza.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.data.Session
import app.galvaza.ui.EmptyState
import app.galvaza.ui.GameRow
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.s

/**
 * "Add a game": one search box, listing matches from the catalogue first,
 * then matches from IGDB.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddGameScreen(
    onBack: () -> Unit,
    vm: AddGameViewModel = viewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val profile by Session.profile.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Read here because the snackbar effect runs in a coroutine, where the composable
    // stringResource cannot be called.
    val resources = LocalResources.current

    val focusRequester = remember { FocusRequester() }
    // The Unit key runs this once when the screen enters composition, so recomposition does not
    // pull focus back into the field.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Keyed on both ids, so a new error or done message restarts the effect. Calling messageShown
    // only after showSnackbar returns lets the same id trigger a snackbar again later, because a
    // key that never changes would not rerun the effect.
    LaunchedEffect(state.errorRes, state.doneRes) {
        // When both ids are set, the error is shown first.
        val message = state.errorRes ?: state.doneRes
        if (message != null) {
            snackbarHostState.showSnackbar(resources.getString(message))
            vm.messageShown()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TextField(
                        value = state.query,
                        onValueChange = vm::onQuery,
                        placeholder = { Text(stringResource(R.string.add_game_search_placeholder)) },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = barColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .bounce(),
        ) {
            if (state.searching) {
                item { SearchingLine() }
            }

            // Compose needs these keys to be unique within the list, so catalogue rows are keyed
            // by their id.
            items(state.catalogue, key = { it.id }) { game ->
                GameRow(game, onClick = { vm.openCatalogueGame(game) })
            }

            if (state.igdb.isNotEmpty()) {
                item { SectionHeader(s(R.string.add_game_from_igdb)) }
                // The "igdb-" prefix keeps these keys apart from catalogue keys in the same list.
                // For example, IGDB id 42 becomes "igdb-42", so it cannot clash with a catalogue
                // game whose id is 42.
                items(state.igdb, key = { "igdb-${it.id}" }) { game ->
                    // Wrapped only so it can share GameRow.
                    val preview = ApiGame(
                        id = "igdb-${game.id}",
                        igdbId = game.id,
                        platformId = "",
                        name = game.name,
                        coverUrl = game.toGameCreate(platformId = "").coverUrl,
                        releaseYear = game.releaseYear,
                    )
                    // The meta line joins the short names of the game's consoles with ", ". Two
                    // consoles give their two short names separated by a comma and a space.
                    GameRow(
                        game = preview,
                        onClick = { vm.openIgdbGame(game) },
                        meta = vm.consolesOf(game).joinToString(", ") { it.shortName },
                    )
                }
            }

            val query = state.query.trim()
            // The prompt appears only after a search has finished, both lists are empty and the
            // trimmed query has at least two characters. For example, " a " trims to "a" and shows
            // nothing.
            if (!state.searching && query.length >= 2 &&
                state.catalogue.isEmpty() && state.igdb.isEmpty()
            ) {
                item { PromptLine(R.string.add_game_no_results) }
            }
        }
    }

    // Pick the console to add the IGDB game under.
    state.pickConsoleFor?.let { game ->
        AlertDialog(
            onDismissRequest = vm::dismiss,
            title = { Text(stringResource(R.string.add_game_which_console)) },
            text = {
                Column {
                    // Each console gets one button, and tapping it adds the game at once. That is
                    // why confirmButton is left empty.
                    vm.consolesOf(game).forEach { console ->
                        TextButton(onClick = { vm.addFromIgdb(game, console) }) {
                            // The dialog uses the full console name, while rows use the short
                            // name.
                            Text(console.fullName)
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = vm::dismiss) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }

    // Status picker for the opened game.
    state.sheetFor?.let { game ->
        StatusSheet(
            game = game,
            current = profile?.statusOf(game.id),
            onStatus = { status -> vm.setStatus(game, status) },
            onRemove = { vm.remove(game) },
            onDismiss = vm::dismiss,
        )
    }
}

/** Shown above the results while a search runs. */
@Composable
private fun SearchingLine() {
    // No progress value is passed, so the bar runs as an indeterminate animation until searching
    // turns false.
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth()
    )
}

/** A line shown in place of results, such as "no results". */
@Composable
private fun PromptLine(@StringRes res: Int) {
    // The resource id is resolved here, so callers pass only the string resource.
    EmptyState(s(res))
}
