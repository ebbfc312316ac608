/*
 * The first test renders NewGamesAlertsScreen with notifications disabled: the notice shows, its
 * button starts the app's notification settings, and choosing Off saves OFF.apiValue to the
 * session profile. The second test drives NewGamesAlertsViewModel directly, with a save function
 * whose outcome depends on the mode.
 */
package app.galvaza.ui.account

import android.app.NotificationManager
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.R
import app.galvaza.TestBackend
import app.galvaza.api.ApiError
import app.galvaza.data.Session
import app.galvaza.ui.PlayShareTheme
import app.galvaza.ui.account.NewGamesAlertMode.ALL_DIGEST
import app.galvaza.ui.account.NewGamesAlertMode.OFF
import app.galvaza.ui.account.NewGamesAlertMode.WISHLIST_DIGEST
import app.galvaza.ui.account.NewGamesAlertMode.WISHLIST_IMMEDIATE
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewGamesAlertsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun text(id: Int) = compose.activity.getString(id)
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun `a mode is saved to the profile, and with notifications off the notice opens their settings`() {
        TestBackend.member("alerts")
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        compose.setContent { PlayShareTheme { NewGamesAlertsScreen(onBack = {}) } }
        until { compose.onAllNodes(hasText(text(R.string.new_games_alerts_notifications_off))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(R.string.update_open_settings)).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)
        compose.onNodeWithText(text(R.string.new_games_alerts_off)).performScrollTo().performClick()
        until { Session.profile.value?.newGamesAlerts == OFF.apiValue }
    }

    @Test
    fun `a failed save rolls back with a message, but not over a newer choice`() {
        val gate = CompletableDeferred<Unit>()
        // ALL_DIGEST's save waits on the gate, and every mode except WISHLIST_IMMEDIATE fails with
        // a network error.
        val vm = NewGamesAlertsViewModel(OFF.apiValue) { mode ->
            if (mode == ALL_DIGEST) gate.await()
            if (mode != WISHLIST_IMMEDIATE) throw ApiError.Network
        }
        vm.select(WISHLIST_DIGEST)
        // WISHLIST_DIGEST fails at once, so the selection rolls back to OFF and carries the
        // network message.
        assertEquals(NewGamesAlertsUiState(OFF, R.string.error_network), vm.state.value)
        vm.messageShown()
        vm.select(ALL_DIGEST)
        // ALL_DIGEST shows as selected while its save is still held by the gate.
        assertEquals(ALL_DIGEST, vm.state.value.selected)
        vm.select(WISHLIST_IMMEDIATE)
        // Releasing the gate lets ALL_DIGEST fail after WISHLIST_IMMEDIATE has succeeded; idling
        // runs that late failure, which must neither roll back the newer choice nor add a message.
        gate.complete(Unit)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NewGamesAlertsUiState(WISHLIST_IMMEDIATE), vm.state.value)
    }
}
