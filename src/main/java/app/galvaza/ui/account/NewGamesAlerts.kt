/*
 * Shows a screen where the user picks one mode for new-game alerts. The selection and any error
 * come from the state flow of NewGamesAlertsViewModel. Tapping a row or its radio button calls
 * vm.select. An error resource id in the state is shown once as a snackbar and then cleared
 * through vm.messageShown. The screen also checks whether the system lets the app post
 * notifications, and if not, it shows a notice with a button that opens the app's notification
 * settings.
 */
package app.galvaza.ui.account

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.softText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGamesAlertsScreen(onBack: () -> Unit, vm: NewGamesAlertsViewModel = viewModel()) {
    val ui by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val resources = LocalResources.current
    val snackbarHostState = remember { SnackbarHostState() }
    // Starts as true so the notice stays hidden until the resume check below runs.
    val notificationsEnabled = remember { mutableStateOf(true) }
    // Re-check the system setting each time the screen resumes.
    LifecycleResumeEffect(Unit) {
        // Reading this again on every resume catches changes the user makes in the settings screen
        // opened below, so the notice disappears when they come back.
        notificationsEnabled.value =
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        // LifecycleResumeEffect requires this block, but there is nothing to undo on pause.
        onPauseOrDispose { }
    }

    // Keyed on errorRes, so each new non-null id starts the effect again. showSnackbar suspends
    // until the snackbar is dismissed or times out, so messageShown runs only after that. If the
    // key changes first, the effect is cancelled and the call is skipped.
    LaunchedEffect(ui.errorRes) {
        ui.errorRes?.let { snackbarHostState.showSnackbar(resources.getString(it)); vm.messageShown() }
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text(s(R.string.new_games_alerts_title)) }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
        }, colors = barColors())
    }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())) {
            if (!notificationsEnabled.value) {
                Text(s(R.string.new_games_alerts_notifications_off),
                    color = softText,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp))
                // The action and extra strings are the platform values of
                // Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE.
                TextButton(onClick = {
                    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    context.startActivity(intent)
                }, modifier = Modifier.padding(horizontal = 4.dp)) { Text(s(R.string.update_open_settings)) }
            }
            // Builds one row for each enum entry, in the order they are declared. Because the
            // radio compares against the single ui.selected value, at most one row is checked.
            NewGamesAlertMode.entries.forEach { mode ->
                Row(Modifier.fillMaxWidth().clickable { vm.select(mode) }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the two texts the leftover width, which keeps the radio
                    // button at the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(s(mode.title))
                        Text(s(mode.text), color = softText, style = MaterialTheme.typography.bodySmall)
                    }
                    RadioButton(selected = ui.selected == mode, onClick = { vm.select(mode) })
                }
                HorizontalDivider(Modifier.padding(start = 16.dp))
            }
        }
    }
}
