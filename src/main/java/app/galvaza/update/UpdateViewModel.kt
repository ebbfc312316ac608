package app.galvaza.update

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient

/**
 * Drives the in-app updater: checks once for a newer release through [AppUpdate],
 * downloads it and hands the APK to the system installer.
 *
 * The install-permission grant is deferred until the user returns from system
 * settings (see [resumed]).
 */
class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val http = OkHttpClient()
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Hidden)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    private var checked = false
    private var download: Job? = null

    // Remembered across the system's install-permission screen so the install can be
    // resumed once the user returns and the grant has actually happened.
    private var awaitingPermission: LatestRelease? = null

    /** Runs the check at most once, and only when updates are enabled. */
    fun check() {
        if (checked || !AppUpdate.enabled) return
        // Set before the coroutine starts, so repeat calls never launch a second fetch, and a
        // failed fetch is not retried.
        checked = true
        viewModelScope.launch {
            val release = withContext(Dispatchers.IO) { AppUpdate.fetchLatest(http) }
            if (AppUpdate.shouldOffer(
                    release,
                    10,
                    AppUpdate.snoozedUntil(context),
                    now = System.currentTimeMillis(),
                )
            ) {
                _state.value = UpdateState.Offer(release!!)
            }
        }
    }

    fun later() {
        download?.cancel()
        // Dropped so that returning from settings does not restart an update the user dismissed.
        awaitingPermission = null
        AppUpdate.snooze(context)
        _state.value = UpdateState.Hidden
    }

    fun update(release: LatestRelease) {
        // Without the grant, nothing is downloaded.
        if (!AppUpdate.canInstall(context)) {
            _state.value = UpdateState.NeedsPermission(release)
            return
        }
        // Any earlier download is cancelled so two jobs never write progress into the same state.
        download?.cancel()
        _state.value = UpdateState.Downloading(release, 0, -1)
        download = viewModelScope.launch {
            val apk = try {
                withContext(Dispatchers.IO) {
                    AppUpdate.download(http, release, AppUpdate.downloadDir(context)) { done, total ->
                        _state.update { cur -> cur.progressed(release, done, total) }
                    }
                }
            } catch (e: IOException) {
                // Network or API failure mid-download.
                _state.value = UpdateState.Failed(release)
                return@launch
            }
            // Cleared before handing off, so the UI leaves Downloading once the installer opens. A
            // failed handoff overwrites this with Failed.
            _state.value = UpdateState.Hidden
            try {
                context.startActivity(AppUpdate.installIntent(context, apk))
            } catch (e: ActivityNotFoundException) {
                // No installer on the device to receive the APK — the download is
                // complete but the handoff failed, so say so instead of going idle.
                _state.value = UpdateState.Failed(release)
            }
        }
    }

    /** Opens the system screen that lets the user allow installs from this app. */
    fun openPermissionSettings(release: LatestRelease) {
        awaitingPermission = release
        // The context is the Application, not an Activity, so starting an activity from it
        // requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(AppUpdate.installPermissionIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Called on resume: if the user came back from the install-permission screen with
     * the grant in place, continue straight into the update that was waiting on it.
     */
    fun resumed() {
        val release = awaitingPermission ?: return
        if (AppUpdate.canInstall(context)) {
            // Cleared before updating so a second resume cannot start the install again. Without
            // the grant it stays set, and a later resume retries.
            awaitingPermission = null
            update(release)
        }
    }

    private val context get() = getApplication<Application>()
}
