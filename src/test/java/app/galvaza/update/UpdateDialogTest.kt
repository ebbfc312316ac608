package app.galvaza.update

import android.content.Intent
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.ui.PlayShareTheme
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app get() = compose.activity.application
    /**
     * Captured during composition; it is only usable once setContent has run.
     */
    private lateinit var model: UpdateViewModel

    @Before
    fun dialog() {
        // The feed is the server stand-in's; it offers versionCode 11 (the app is 10).
        TestBackend.start()
        System.setProperty(StandInServer.VERSION_CODE_SETTING, "11")
        // Made with this test's application: the default factory keeps the first one of the JVM.
        compose.setContent { PlayShareTheme { UpdateDialog(viewModel { UpdateViewModel(app) }.also { model = it }) } }
    }

    @After
    fun noNewerRelease() {
        System.clearProperty(StandInServer.VERSION_CODE_SETTING)
    }

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun click(id: Int) = compose.onNodeWithText(str(id)).performClick()
    /** Waits for [done], letting the main thread run the view model's work meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); done() }
    /**
     * Polls until a node with the formatted string exists, failing after 10 seconds.
     */
    private fun shows(id: Int, vararg args: Any) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(id, *args))).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `the feed's newer release is offered, and Later hides it for a day`() {
        shows(R.string.update_available_message, "1.11.0", "1.2.7")
        // Taken right after the offer appears, so the stored snooze can be compared to one day
        // from here.
        val now = System.currentTimeMillis()
        click(R.string.update_later)
        compose.onNodeWithText(str(R.string.update_available_title)).assertDoesNotExist()
        // One day is 86,400,000 ms; the 60,000 ms tolerance absorbs the time between now and the
        // click.
        assertEquals(24 * 60 * 60 * 1000.0, (AppUpdate.snoozedUntil(app) - now).toDouble(), 60_000.0)
    }

    @Test
    fun `Update asks for the install permission, then downloads with progress and hands the APK to the installer`() {
        shows(R.string.update_available_title)
        click(R.string.update_now)
        shows(R.string.update_permission_title)
        click(R.string.update_open_settings)
        // nextStartedActivity removes the intent from the queue, so the next read sees only later
        // starts.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        // Synchronized because the Unconfined collector adds states on whichever thread emits
        // them; it records transient Downloading states the final value no longer shows.
        val seen = Collections.synchronizedList(mutableListOf<UpdateState>())
        CoroutineScope(Dispatchers.Unconfined).launch { model.state.collect { seen += it } }
        // Back from the settings screen with the grant.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Pausing and then resuming the activity imitates coming back from the settings screen,
        // after the grant has been set.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // peek leaves the intent queued for the read that follows.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(AppUpdate.MIME_APK, install.type)
        // The APK is served through a content URI whose file name carries versionCode 11.
        assertEquals("content://app.galvaza.updates/updates/playshare-swap-11.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // At least one progress state reached a known, complete total.
        assertTrue(seen.any { it is UpdateState.Downloading && it.total > 0 && it.read == it.total })
        // Once the installer is started, the dialog goes away.
        assertEquals(UpdateState.Hidden, model.state.value)
    }

    @Test
    fun `a download that fails its checksum is deleted and shows the failure with a retry`() {
        // Granted up front, so Update goes straight to the download without the permission screen.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shows(R.string.update_available_title)
        val release = (model.state.value as UpdateState.Offer).release
        // The copy's sha256 is replaced, and the checks that follow expect verification of the
        // download to fail.
        model.update(release.copy(sha256 = "0".repeat(64)))
        shows(R.string.update_failed_title)
        compose.onNodeWithText(str(R.string.update_failed_message)).assertExists()
        // list() gives null for a missing directory, which would fail this check, so the directory
        // must exist and be empty.
        assertEquals(emptyList<String>(), AppUpdate.downloadDir(app).list()?.toList())
        click(R.string.common_try_again)
        // A retry with the same release fails again.
        until { model.state.value is UpdateState.Failed }
        // A failed download never reaches the installer.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }
}
