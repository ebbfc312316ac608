/*
 * Renders the account settings screen from two sources: the signed-in profile from Session and the
 * state of AccountViewModel. A second PicturesViewModel feeds the shared-photos row. Row taps
 * either call back to the caller for navigation, start a system or browser intent, or set the
 * single `dialog` state, which picks the one modal drawn after the Scaffold. Dialogs call
 * view-model methods to save changes and set `dialog` back to null to close. Both view models
 * report one-shot messages through resource ids that the screen shows in a shared snackbar and
 * then acknowledges.
 */
package app.galvaza.ui.account

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.api.GameStatus
import app.galvaza.ui.account.AccountScreenLambdas.AccountScreenKt
import app.galvaza.data.Session
import app.galvaza.ui.Links
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.barColors
import app.galvaza.ui.bounce
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.setup.ConsolePicker
import app.galvaza.ui.setup.LocationChoice
import app.galvaza.ui.setup.LocationPicker
import kotlinx.coroutines.delay

/**
 * Account screen: profile edit rows (display name, username, location,
 * consoles), favourites/blocked lists, privacy toggles, shared photos,
 * About section, and sign-out/delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    onBack: () -> Unit,
    onUser: (userId: String) -> Unit,
    onHowToUse: () -> Unit,
    onQrCode: () -> Unit,
    onWhatsNew: () -> Unit,
    onNewGamesAlerts: () -> Unit,
    onAppIcon: () -> Unit,
    vm: AccountViewModel = viewModel(),
) {
    // The view model's state drives dialog contents, the busy flag and snackbar messages; the
    // profile values themselves come from Session.
    val state by vm.state.collectAsStateWithLifecycle()
    val me by Session.profile.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val resources = LocalResources.current
    val uriHandler = LocalUriHandler.current

    var dialog by remember { mutableStateOf<Dialog?>(null) }
    // Nothing is drawn while Session has no profile, so every row and dialog below can read
    // `profile` as non-null. The remember calls above stay ahead of this return, so their slots do
    // not move when the profile arrives.
    val profile = me ?: return

    // Shows the transient error/done message once, then clears it.
    LaunchedEffect(state.errorRes, state.doneRes) {
        // If both ids are set, only the error is shown.
        val messageRes = state.errorRes ?: state.doneRes
        if (messageRes != null) {
            snackbar.showSnackbar(resources.getString(messageRes))
            // showSnackbar suspends until the snackbar is dismissed, so the message is
            // acknowledged only after it has been seen. A new id arriving first restarts the
            // effect and cancels the snackbar still showing.
            vm.messageShown()
        }
    }

    // Pictures live in a sibling ViewModel — its own StateFlow instance is
    // unrelated to [vm]'s, so its transient message needs its own
    // snackbar effect (same screen-scoped SnackbarHostState, different slot).
    val pictures: PicturesViewModel = viewModel(key = "pictures")
    // This effect is keyed only on errorRes, because the pictures state has no done message.
    val picturesState by pictures.state.collectAsStateWithLifecycle()
    LaunchedEffect(picturesState.errorRes) {
        val picturesMessageRes = picturesState.errorRes
        if (picturesMessageRes != null) {
            snackbar.showSnackbar(resources.getString(picturesMessageRes))
            pictures.messageShown()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.account_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The check-mark icon is the way back and calls onBack; it saves nothing
                        // itself.
                        Icon(Icons.Filled.Check, contentDescription = null)
                    }
                },
                colors = barColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding).bounce().verticalScroll(rememberScrollState())) {
            // A null displayName leaves the value column empty, because Item hides a null value.
            Item(
                title = s(R.string.account_display_name),
                value = profile.displayName,
                onClick = { dialog = Dialog.DISPLAY_NAME },
            )
            Item(
                title = s(R.string.account_username),
                value = profile.username,
                onClick = { dialog = Dialog.USERNAME },
            )
            // City options start loading before the dialog opens, so they can arrive while it is
            // showing; Save stays disabled until they do.
            Item(
                title = s(R.string.account_location),
                value = profile.visibleLocation,
                onClick = {
                    vm.loadCityOptions()
                    dialog = Dialog.LOCATION
                },
            )
            // These rows show counts, not names; the names load only when a list dialog opens.
            Item(
                title = s(R.string.account_my_consoles),
                value = "${profile.consoles.size}",
                onClick = { dialog = Dialog.CONSOLES },
            )
            // The dialog renders state.favourites, so it shows the empty message until
            // loadFavourites fills the list.
            Item(
                title = s(R.string.account_favourited_users),
                value = "${profile.favoriteUserIds.size}",
                onClick = {
                    vm.loadFavourites()
                    dialog = Dialog.FAVOURITES
                },
            )
            Item(
                title = s(R.string.account_blocked_users),
                value = "${profile.blockedUserIds.size}",
                onClick = {
                    vm.loadBlocked()
                    dialog = Dialog.BLOCKED
                },
            )
            // The system screen gets this app's package name, so it opens on this app's own
            // notification settings.
            Item(
                title = s(R.string.account_notifications),
                value = null,
                onClick = {
                    // Send the user to the system's per-app notification settings.
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
                    )
                },
            )
            Item(
                title = s(R.string.new_games_alerts_title),
                value = null,
                onClick = onNewGamesAlerts,
            )

            SectionHeader(s(R.string.account_privacy_section))

            // The page is one of three states, which decide both the switch's enabled state and
            // the footer text below.
            val pageState = publicPageState(profile.username, profile.publicPageUrl)
            val pageLink = profile.publicPageUrl.orEmpty()
            val linkShown = pageState == PublicPageState.AVAILABLE
            // The switch shows on only when the profile flag is set and the link is available. A
            // set flag with the page unavailable shows as off and cannot be changed.
            val pageOn = profile.publicProfile && linkShown

            // The bound setPublicProfile receives the switch's requested new value.
            SwitchItem(
                title = s(R.string.account_public_page),
                checked = pageOn,
                enabled = linkShown,
                onChange = vm::setPublicProfile,
            )
            // The link row appears only while the page is on, so pageLink is the address for an
            // available page here.
            if (pageOn) {
                PublicPageLinkRow(
                    url = pageLink,
                    onOpen = { uriHandler.openUri(pageLink) },
                    onCopy = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java)
                        clipboard?.setPrimaryClip(
                            ClipData.newPlainText(
                                resources.getString(R.string.account_public_page),
                                pageLink,
                            ),
                        )
                    },
                )
            }
            // The when covers all three states, so every page state shows an explanatory footer.
            Text(
                text = when (pageState) {
                    PublicPageState.AVAILABLE -> s(
                        R.string.account_public_page_footer,
                        publicPageDisplayAddress(pageLink),
                    )
                    PublicPageState.NEEDS_USERNAME -> s(R.string.account_public_page_needs_username)
                    PublicPageState.NOT_SERVED -> s(R.string.account_public_page_not_served)
                },
                modifier = Modifier.padding(horizontal = 16.dp),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )

            // The wishlist toggle is offered only while the public page itself is on.
            if (pageOn) {
                SwitchItem(
                    title = s(R.string.account_public_wishlist),
                    checked = profile.publicWishlist,
                    enabled = true,
                    onChange = vm::setPublicWishlist,
                )
            }

            Item(
                title = s(R.string.profile_code_title),
                value = null,
                onClick = onQrCode,
            )

            // Shared photos are only offered when at least one game is shared.
            if (profile.gamesWith(GameStatus.SHARED).isNotEmpty()) {
                // The row is handed the whole PicturesViewModel.
                PicturesItem(pictures)
            }

            SectionHeader(s(R.string.account_about))
            Item(
                title = s(R.string.account_how_to_use),
                value = null,
                onClick = onHowToUse,
            )
            Item(
                title = s(R.string.whatsnew_title),
                value = null,
                onClick = onWhatsNew,
            )
            // The app-icon row is built in AppIconRow, which only receives the navigation
            // callback.
            AppIconRow(onAppIcon)

            // Terms and privacy open in the browser via the platform URI handler rather than an
            // in-app screen.
            Item(
                title = s(R.string.legal_terms),
                value = null,
                onClick = { uriHandler.openUri(Links.terms()) },
            )
            Item(
                title = s(R.string.legal_privacy),
                value = null,
                onClick = { uriHandler.openUri(Links.privacy()) },
            )
            Text(
                text = s(R.string.legal_language_note),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = s(R.string.account_igdb_credit),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "1.2.7",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )

            HorizontalDivider(Modifier.padding(top = 12.dp))

            // Sign-out and delete are ignored while an account action is in progress.
            Item(
                title = s(R.string.account_sign_out),
                value = null,
                onClick = { if (!state.busy) dialog = Dialog.SIGN_OUT },
            )
            Item(
                title = s(R.string.account_delete),
                value = null,
                color = failureColor,
                onClick = { if (!state.busy) dialog = Dialog.DELETE },
            )
        }
    }

    // At most one dialog exists at a time, and every branch closes by setting `dialog` to null.
    when (dialog) {
        null -> Unit
        Dialog.DISPLAY_NAME -> TextDialog(
            title = s(R.string.account_display_name),
            initial = profile.displayName.orEmpty(),
            footer = s(R.string.account_display_name_footer),
            onDismiss = { dialog = null },
            onSave = { vm.saveDisplayName(it) },
        )
        Dialog.USERNAME -> TextDialog(
            title = s(R.string.account_username),
            initial = profile.username.orEmpty(),
            footer = null,
            onDismiss = { dialog = null },
            onSave = { vm.saveUsername(it) },
        )
        Dialog.LOCATION -> {
            // The choice is remembered inside this branch, so it starts again from profile.city
            // each time the location dialog opens.
            var choice by remember { mutableStateOf(LocationChoice(profile.city)) }
            AlertDialog(
                onDismissRequest = { dialog = null },
                title = { Text(s(R.string.account_location)) },
                text = {
                    Column {
                        // Until the options load, the dialog body is an empty Column.
                        state.cityOptions?.let { options ->
                            LocationPicker(options, choice, { choice = it })
                        }
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            vm.saveLocation(choice)
                            dialog = null
                        },
                        enabled = state.cityOptions != null,
                    ) { Text(s(R.string.common_save)) }
                },
                dismissButton = {
                    TextButton(onClick = { dialog = null }) { Text(s(R.string.common_cancel)) }
                },
            )
        }
        // The picker gets vm::toggleConsole directly, so each change it reports goes straight to
        // the view model. Save only closes the dialog, and there is no cancel button.
        Dialog.CONSOLES -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text(s(R.string.account_my_consoles)) },
            text = {
                Column {
                    ConsolePicker(profile.consoles.toSet(), vm::toggleConsole)
                }
            },
            confirmButton = {
                TextButton(onClick = { dialog = null }) { Text(s(R.string.common_save)) }
            },
            dismissButton = null,
        )
        Dialog.FAVOURITES -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text(s(R.string.account_favourited_users)) },
            text = {
                Column {
                    if (state.favourites.isEmpty()) {
                        Text(s(R.string.account_no_favourites))
                    }
                    // Tapping a name closes the dialog first, then navigates to that user.
                    state.favourites.forEach { user ->
                        TextButton(
                            onClick = {
                                dialog = null
                                onUser(user.id)
                            },
                        ) { Text(user.name) }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { dialog = null }) { Text(s(R.string.common_close)) }
            },
            dismissButton = null,
        )
        Dialog.BLOCKED -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text(s(R.string.account_blocked_users)) },
            text = {
                Column {
                    if (state.blocked.isEmpty()) {
                        Text(s(R.string.account_no_blocked))
                    }
                    state.blocked.forEach { user ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(user.name, modifier = Modifier.weight(1f))
                            // Unblocking keeps the dialog open; the row disappears when
                            // state.blocked no longer holds the user.
                            TextButton(onClick = { vm.unblock(user.id) }) {
                                Text(s(R.string.user_unblock))
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { dialog = null }) { Text(s(R.string.common_close)) }
            },
            dismissButton = null,
        )
        // Sign-out has no body text, only a title with confirm and cancel.
        Dialog.SIGN_OUT -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text(s(R.string.account_sign_out)) },
            text = null,
            confirmButton = {
                TextButton(
                    onClick = {
                        dialog = null
                        vm.signOut()
                    },
                    enabled = !state.busy,
                ) { Text(s(R.string.account_sign_out_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { dialog = null }) { Text(s(R.string.common_cancel)) }
            },
        )
        // The dialog is closed before deleteAccount is called, so its result is reported through
        // state and the snackbar rather than in the dialog.
        Dialog.DELETE -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text(s(R.string.account_delete)) },
            text = { Text(s(R.string.account_delete_confirm)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        dialog = null
                        vm.deleteAccount()
                    },
                    enabled = !state.busy,
                ) { Text(s(R.string.common_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { dialog = null }) { Text(s(R.string.common_cancel)) }
            },
        )
    }
}

/**
 * These are the modals the screen can show; a null `dialog` means none.
 */
private enum class Dialog { DISPLAY_NAME, USERNAME, LOCATION, CONSOLES, FAVOURITES, BLOCKED, SIGN_OUT, DELETE }

@Composable
private fun PicturesItem(vm: PicturesViewModel) {
    // The row is passed to PicturesMenu as its anchor, and the divider below uses the same start
    // inset as Item rows.
    PicturesMenu(vm, AccountScreenKt.shareGamesButton)
    HorizontalDivider(Modifier.padding(start = 16.dp))
}

/** Title left, current value right, tap to edit. */
@Composable
private fun Item(
    title: String,
    value: String?,
    color: Color? = null,
    onClick: () -> Unit,
) {
    // The whole row is the tap target, and the padding sits inside the clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the title take all free width, which pushes the value to the right edge.
        // A null color falls back to the theme's onSurface.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = color ?: MaterialTheme.colorScheme.onSurface,
        )
        if (value != null) Text(value, color = softText)
    }
    HorizontalDivider(Modifier.padding(start = 16.dp))
}

/**
 * The live public-page link plus a copy control, which briefly flips to a
 * "Copied" confirmation after copying.
 */
@Composable
private fun PublicPageLinkRow(
    url: String,
    onOpen: () -> Unit,
    onCopy: () -> Unit,
) {
    // The copied flag is local to this row and switches the button between the two labels.
    var copied by remember { mutableStateOf(false) }
    // The effect restarts only when copied changes. A second tap while it is already true does not
    // extend the timer: copy at 0 s and again at 1.5 s, and the label still reverts at 2 s.
    LaunchedEffect(copied) {
        if (copied) {
            delay(2_000)
            copied = false
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text shows the display form of the address, while a tap opens the full url through
        // onOpen. Long addresses are cut to one line with an ellipsis.
        Text(
            text = publicPageDisplayAddress(url),
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onOpen)
                .padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // onCopy runs before the flag flips, so the confirmation follows the clipboard write.
        TextButton(
            onClick = {
                onCopy()
                copied = true
            },
        ) {
            if (copied) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(16.dp),
                )
            }
            Text(
                s(
                    if (copied) R.string.account_public_page_link_copied else R.string.account_public_page_copy_link,
                ),
            )
        }
    }
}

@Composable
private fun SwitchItem(
    title: String,
    checked: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // Only the Switch is interactive; tapping the title does nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f))
        // When enabled is false, the switch keeps showing `checked` but ignores taps.
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

@Composable
private fun TextDialog(
    title: String,
    initial: String,
    footer: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The field starts from `initial` once per dialog appearance. Later profile changes do not
    // overwrite what the user is typing.
    var text by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // singleLine keeps Enter from inserting line breaks into names.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // A null footer skips the hint entirely; the username dialog passes null.
                if (footer != null) {
                    Text(
                        text = footer,
                        modifier = Modifier.padding(top = 8.dp),
                        color = softText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(text)
                    onDismiss()
                },
                enabled = text.isNotBlank(),
            ) { Text(s(R.string.common_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(s(R.string.common_cancel)) }
        },
    )
}
