package app.galvaza

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.FileProvider
import app.galvaza.api.ApiClient
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.api.ProfilePatch
import app.galvaza.auth.AuthManager
import app.galvaza.data.AppState
import app.galvaza.data.ConsoleSuggestions
import app.galvaza.data.Session
import app.galvaza.model.Console
import com.google.firebase.auth.FirebaseUser
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import stubs.server.StandInServer

/** Test support: the server stand-in, started once per JVM, and members of the sign-in stand-in. */
object TestBackend {
    const val PASSWORD = "secret-pass"
    private val count = AtomicInteger()

    /** Starts the server (once per JVM: the setting is read once) and the sign-in stand-in. */
    fun start() {
        synchronized(TestBackend::class.java) {
            if (System.getProperty(ApiClient.LOCAL_SERVER_SETTING) == null) {
                System.setProperty(ApiClient.LOCAL_SERVER_SETTING, "http://127.0.0.1:${StandInServer.start()}")
            }
        }
        if (!AuthManager.isConfigured()) AuthManager.start(RuntimeEnvironment.getApplication())
        online()
        // A console offer or its failure, left by an earlier test, would still be up.
        ConsoleSuggestions.dismiss()
        ConsoleSuggestions.failureShown()
        // The update wall is latched for the process: a test that raised it leaves it behind.
        @Suppress("UNCHECKED_CAST")
        (Session::class.java.getDeclaredField("_state").apply { isAccessible = true }.get(Session) as MutableStateFlow<AppState>)
            .compareAndSet(AppState.UpdateRequired, AppState.SignedOut)
        // FileProvider keeps the folders of the first test's app; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // This SDK's framework credential service never answers: the Google account picker
        // stand-in is found through the manifest instead, as on a device without it.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    /** The phone is online: its network has internet, as the system tells the app's callbacks. */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: return
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, capabilities)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /** A name not used before in this run. */
    fun unique(prefix: String): String = "$prefix${count.incrementAndGet()}"

    /** Signs up a new account (signed in afterwards, no profile yet) and returns its e-mail. */
    fun signUp(prefix: String = "player"): String = runBlocking {
        start()
        AuthManager.signOut()
        "${unique(prefix)}@example.com".also { AuthManager.signUp(it, PASSWORD) }
    }

    /** Signs up a member with a complete profile, loaded into [Session] as Ready. */
    fun member(
        prefix: String = "player",
        city: String = "Paris",
        countryCode: String = "FR",
        currencyCode: String = "EUR",
        consoles: List<String> = listOf(Console.NINTENDOSWITCH.id),
    ): ApiProfile {
        signUp(prefix)
        return runBlocking {
            Session.load(AuthManager.uid.value)
            Session.saveProfile(
                unique(prefix),
                ProfilePatch(location = ProfilePatch.Location(countryCode, city, city, currencyCode), consoles = consoles),
            )
        }
    }

    /** [member]'s own client, so they can act while another member stays signed in. */
    fun clientOf(member: ApiProfile) = ApiClient(idToken = { "${FirebaseUser.TOKEN_PREFIX}${member.id}:${member.email}" })

    /** Signs in an account signed up before and loads its session. */
    fun signIn(email: String): ApiProfile? = runBlocking {
        start()
        AuthManager.signOut()
        AuthManager.signIn(email, PASSWORD)
        Session.load(AuthManager.uid.value)
        Session.profile.value
    }

    /** Puts a catalogue game (found by [title] in the stand-in's game database) in the signed-in member's library. */
    fun game(title: String, status: GameStatus, platformId: String? = null): ApiGame = runBlocking {
        val found = Session.api.searchIgdb(title).first()
        val game = Session.api.createGame(found.toGameCreate(platformId ?: found.platformIds.first().toString()))
        Session.update { it.setGameStatus(game.id, status) }
        game
    }
}
