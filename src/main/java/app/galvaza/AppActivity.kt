package app.galvaza

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.galvaza.data.WhatsNew
import app.galvaza.push.Notifications
import app.galvaza.ui.PlayShareApp
import app.galvaza.ui.PlayShareTheme
import app.galvaza.ui.profilecode.ProfileLinks

class AppActivity : ComponentActivity() {

    /**
     * Pending deep-link route, or null for none. Because it is Compose state, setting it
     * recomposes PlayShareApp, which clears it through onRouteOpened.
     */
    private val openRoute = mutableStateOf<String?>(null)

    /**
     * After recreation the launch intent is not read again, so a rotation does not replay the
     * link.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge under the status and gesture bars.
        enableEdgeToEdge()
        // Cold start: deep-link route from the launch intent (an app link or a
        // notification tap). onNewIntent covers warm starts.
        if (savedInstanceState == null) openRoute.value = routeFor(intent)?.also {
            // Record that this visit was opened from a link.
            WhatsNew.manager.noteOpenedFromLink()
        }

        setContent {
            PlayShareTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The remembered lambda stays the same instance across recompositions, so
                    // clearing the route does not pass PlayShareApp a new callback.
                    PlayShareApp(
                        openRoute = openRoute.value,
                        onRouteOpened = remember { { openRoute.value = null } },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // On a warm start, an intent with a route replaces any pending one. An intent without a
        // route leaves it unchanged.
        routeFor(intent)?.let { WhatsNew.manager.noteOpenedFromLink(); openRoute.value = it }
    }

    override fun onStop() {
        super.onStop()
        // End the visit only when the activity truly backgrounds, not on
        // configuration changes (rotation), which recreate it right away.
        if (!isChangingConfigurations) WhatsNew.manager.visitEnded()
    }

    /** Resolve a deep link or notification-tap target into an in-app route, or null. */
    private fun routeFor(intent: Intent): String? =
        Notifications.safeRoute(intent.getStringExtra(Notifications.EXTRA_ROUTE))
            ?: ProfileLinks.routeForLink(intent.action, intent.dataString)
}
