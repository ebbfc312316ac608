/*
 * Runs once when the app process starts, before any activity is created, passing the application
 * context to each app-wide manager and then registering the notification channels.
 */
package app.galvaza

import android.app.Application
import app.galvaza.auth.AuthManager
import app.galvaza.data.Connectivity
import app.galvaza.data.NearbyFilters
import app.galvaza.data.NewGamesBell
import app.galvaza.data.Onboarding
import app.galvaza.data.WhatsNew
import app.galvaza.push.Notifications

class PlayShareApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AuthManager.start(this)
        NearbyFilters.init(this)
        Connectivity.start(this)
        WhatsNew.init(this)
        NewGamesBell.init(this)
        Onboarding.init(this)
        Notifications.createChannels(this)
    }
}
