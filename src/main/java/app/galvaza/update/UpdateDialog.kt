/*
 * Turns the update state held by UpdateViewModel into one dialog at a time and sends the user's
 * choices back to that model. UpdateDialog collects the model's state flow, starts a check once
 * when it enters composition, and reports every lifecycle resume. Each button forwards to update,
 * later or openPermissionSettings, and the model answers by emitting a new state, which redraws
 * the dialog. The progressed helper lets progress reports change the download state only while the
 * matching download is still shown.
 */
package app.galvaza.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.galvaza.R
import app.galvaza.ui.s

/**
 * Gives a new Downloading state only when the current state is already Downloading for an equal
 * release; any other state, including Hidden or a download of a different release, comes back
 * unchanged, so a late progress report cannot reopen or take over the dialog.
 */
fun UpdateState.progressed(release: LatestRelease, read: Long, total: Long): UpdateState =
    if (this is UpdateState.Downloading && this.release == release) {
        UpdateState.Downloading(release, read, total)
    } else {
        this
    }

/**
 * Shows an [AlertDialog] for the current state of [UpdateViewModel]: an available update, a
 * missing install permission, the download progress or a failed update. Checks for updates on
 * first composition and notifies the model whenever the lifecycle resumes.
 */
@Composable
fun UpdateDialog(model: UpdateViewModel = viewModel()) {
    val uiState by model.state.collectAsStateWithLifecycle()

    // Keyed on Unit, the check runs once each time the dialog enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { model.check() }

    // Runs on every resume, including the first one, so the model also hears of a return from the
    // permission settings screen.
    LifecycleResumeEffect(Unit) {
        model.resumed()
        // The effect block must return a pause-or-dispose handler, and nothing needs undoing here.
        onPauseOrDispose {}
    }

    when (val state = uiState) {
        // Hidden draws no dialog at all.
        UpdateState.Hidden -> Unit

        is UpdateState.Offer -> {
            AlertDialog(
                onDismissRequest = { model.later() },
                title = { Text(s(R.string.update_available_title)) },
                text = {
                    Text(s(R.string.update_available_message, state.release.versionName, "1.2.7"))
                },
                confirmButton = {
                    TextButton(onClick = { model.update(state.release) }) { Text(s(R.string.update_now)) }
                },
                dismissButton = {
                    TextButton(onClick = { model.later() }) { Text(s(R.string.update_later)) }
                },
            )
        }

        is UpdateState.NeedsPermission -> {
            AlertDialog(
                onDismissRequest = { model.later() },
                title = { Text(s(R.string.update_permission_title)) },
                text = { Text(s(R.string.update_permission_message)) },
                confirmButton = {
                    TextButton(onClick = { model.openPermissionSettings(state.release) }) {
                        Text(s(R.string.update_open_settings))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { model.later() }) { Text(s(R.string.update_later)) }
                },
            )
        }

        is UpdateState.Downloading -> {
            AlertDialog(
                onDismissRequest = {},
                title = { Text(s(R.string.update_downloading_title)) },
                text = {
                    Column {
                        // A total of zero or less means the size is unknown, which avoids a
                        // division by zero and shows an indeterminate bar instead.
                        if (state.total > 0) {
                            LinearProgressIndicator(
                                progress = { state.read.toFloat() / state.total.toFloat() },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(8.dp))
                            // For example, a read of 2,500,000 bytes out of 10,000,000 gives 25
                            // percent by integer division, and megabytes rounds these values to 3
                            // and 10 by adding 500,000 before dividing by 1,000,000.
                            Text(
                                s(
                                    R.string.update_downloading_progress,
                                    (state.read * 100 / state.total).toInt(),
                                    megabytes(state.read),
                                    megabytes(state.total),
                                )
                            )
                        } else {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                    }
                },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { model.later() }) { Text(s(R.string.update_later)) }
                },
            )
        }

        is UpdateState.Failed -> {
            // Try again passes the same release back to update, so a retry repeats the failed
            // attempt.
            AlertDialog(
                onDismissRequest = { model.later() },
                title = { Text(s(R.string.update_failed_title)) },
                text = { Text(s(R.string.update_failed_message)) },
                confirmButton = {
                    TextButton(onClick = { model.update(state.release) }) { Text(s(R.string.common_try_again)) }
                },
                dismissButton = {
                    TextButton(onClick = { model.later() }) { Text(s(R.string.update_later)) }
                },
            )
        }
    }
}

/** Rounds a byte count to the nearest decimal megabyte. */
fun megabytes(bytes: Long): Int = ((bytes + 500_000) / 1_000_000).toInt()
