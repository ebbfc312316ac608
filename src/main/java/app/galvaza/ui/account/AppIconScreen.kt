/*
 * Compose UI for choosing the launcher icon. AppIconScreen lists every AppIconOption under its
 * AppIconOption.Group. It keeps the checked option in local state, seeded from AppIcons.current.
 * On a tap it calls AppIcons.select, then reads AppIcons.current again, and shows a snackbar if
 * the switch threw. AppIconRow is a separate entry row that shows the icon that is active when the
 * row is composed.
 */
package app.galvaza.ui.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.accent
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.softText

import kotlinx.coroutines.launch

/** App-icon picker: tap a row to switch the launcher icon; a check marks the active one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppIconScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Seeded once per visit. After that it only changes by re-reading AppIcons.current after a
    // switch attempt, never by assigning the tapped option directly.
    var selected by remember { mutableStateOf(AppIcons.current(context)) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved here, during composition, so the click handler and the launched coroutine only
    // capture a plain string.
    val errorText = s(R.string.error_generic)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.app_icon_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                colors = barColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // Groups appear in declaration order, and options keep their entry order within each
            // group. A group whose title is null gets rows but no header.
            AppIconOption.Group.entries.forEach { group ->
                group.title?.let { SectionHeader(s(it)) }
                AppIconOption.entries
                    .filter { it.group == group }
                    .forEach { option ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Tapping the row that is already active does nothing, so it
                                    // neither calls select nor shows a snackbar.
                                    if (option != selected) {
                                        // A failed switch shows a snackbar instead of throwing.
                                        val applied = runCatching { AppIcons.select(context, option) }.isSuccess
                                        // Re-read on success and on failure alike. The check mark
                                        // then follows what AppIcons reports, not what was tapped,
                                        // so a failed switch leaves the previous icon checked.
                                        selected = AppIcons.current(context)
                                        // showSnackbar suspends, so it runs in the composition's
                                        // coroutine scope rather than inside the click handler.
                                        if (!applied) scope.launch { snackbar.showSnackbar(errorText) }
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(painterResource(option.icon), null, Modifier.size(44.dp))
                            Spacer(Modifier.size(14.dp))
                            Text(s(option.title), Modifier.weight(1f))
                            if (option == selected) Icon(Icons.Filled.Check, null, tint = accent)
                        }
                        // The 74dp inset is 16dp row padding plus the 44dp image plus the 14dp
                        // spacer, so the divider starts under the title text.
                        HorizontalDivider(Modifier.padding(start = 74.dp))
                    }
            }
            Text(
                s(R.string.app_icon_launcher_note),
                Modifier.padding(16.dp),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Entry row showing the current app icon. */
@Composable
fun AppIconRow(onClick: () -> Unit) {
    val context = LocalContext.current
    // Keyless remember: this reads the icon once when the row enters composition. A later switch
    // shows here only after the row leaves and re-enters composition.
    val current = remember { AppIcons.current(context) }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(s(R.string.app_icon_title), Modifier.weight(1f))
        // The title doubles as the content description, so the current icon's name is announced
        // alongside the image.
        Image(painterResource(current.icon), s(current.title), Modifier.size(28.dp))
    }
    HorizontalDivider(Modifier.padding(start = 16.dp))
}
