package app.galvaza.push

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.galvaza.R
import app.galvaza.api.ApiProfile
import app.galvaza.ui.s

/**
 * Shows the notification-permission ask when it is due. Returns whether the ask
 * is showing.
 */
@Composable
fun NotificationPermissionPrompt(profile: ApiProfile?): Boolean {
    val context = LocalContext.current
    // Register the push token once the permission is granted.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) PushTokens.register()
    }
    // Hides the ask once it has been dismissed in this composition.
    var dismissed by remember { mutableStateOf(false) }
    // A null profile or null exchangeIds counts as zero exchanges, so no ask is shown.
    val exchangeIds = profile?.exchangeIds
    // Pending, accepted and completed exchanges are summed. For example, 1 + 0 + 2 = 3.
    val exchanges = if (exchangeIds != null) {
        exchangeIds.pending.size + exchangeIds.accepted.size + exchangeIds.completed.size
    } else 0
    // The stored flag is not observable Compose state, so the dismissed state is what triggers the
    // recomposition that hides the dialog.
    val show = !dismissed && NotificationPrompt.shouldAsk(
        Build.VERSION.SDK_INT,
        NotificationPrompt.granted(context),
        NotificationPrompt.alreadyAsked(context),
        exchanges,
    )
    if (show) {
        // Any way out of the dialog hides it and records the ask so it is never shown again.
        val dismiss = remember(context) {
            {
                // Setting this hides the dialog in this composition. markAsked keeps it hidden
                // across launches.
                dismissed = true
                NotificationPrompt.markAsked(context)
            }
        }
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        dismiss()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // dismiss() has already recorded the ask, so a denial in the system
                            // dialog still counts as asked. The API guard mirrors shouldAsk, which
                            // already requires 33+.
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    },
                ) { Text(s(R.string.common_continue)) }
            },
            dismissButton = {
                TextButton(onClick = dismiss) {
                    Text(s(R.string.common_not_now))
                }
            },
            title = { Text(s(R.string.push_prompt_title)) },
            text = { Text(s(R.string.push_prompt_message)) },
        )
        // The result reflects only the current composition.
        return true
    }
    return false
}
