/*
 * Chooses the top-level screen from the shared session state, covers it with a no-internet screen
 * while offline, and shows the optional update dialog only when online and not blocked by a
 * required update. Signed-in users get a scaffold with a three-tab bottom bar, badge counts,
 * push-token work on each resume, and a queue of modals: the notification ask and console
 * suggestion come before the what's-new sheet. Deep links arrive as a route string and are pushed
 * onto the main navigation controller. On reconnect, reconnectAction decides whether to reload or
 * refresh the session.
 */
package app.galvaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.galvaza.R
import app.galvaza.auth.AuthManager
import app.galvaza.data.AppState
import app.galvaza.data.Badges
import app.galvaza.data.Connectivity
import app.galvaza.data.ConsoleSuggestions
import app.galvaza.data.Onboarding
import app.galvaza.data.Session
import app.galvaza.data.WhatsNew
import app.galvaza.data.WhatsNewRelease
import app.galvaza.model.Console
import app.galvaza.push.NotificationPermissionPrompt
import app.galvaza.push.PushTokens
import app.galvaza.ui.account.AccountScreen
import app.galvaza.ui.account.AppIconScreen
import app.galvaza.ui.account.NewGamesAlertsScreen
import app.galvaza.ui.auth.SignInScreen
import app.galvaza.ui.auth.SignUpScreen
import app.galvaza.ui.exchanges.ChatScreen
import app.galvaza.ui.exchanges.ChatsScreen
import app.galvaza.ui.exchanges.ExchangesScreen
import app.galvaza.ui.howto.HowToUseScreen
import app.galvaza.ui.library.AddGameScreen
import app.galvaza.ui.library.LibraryScreen
import app.galvaza.ui.nearby.NearbyScreen
import app.galvaza.ui.nearby.NewGamesScreen
import app.galvaza.ui.nearby.OwnersScreen
import app.galvaza.ui.nearby.ProposeScreen
import app.galvaza.ui.nearby.UserScreen
import app.galvaza.ui.onboarding.OnboardingScreen
import app.galvaza.ui.profilecode.ProfileCodeScreen
import app.galvaza.ui.profilecode.ProfileLinkScreen
import app.galvaza.ui.sales.BuyScreen
import app.galvaza.ui.setup.ProfileSetupScreen
import app.galvaza.ui.whatsnew.WhatsNewScreen
import app.galvaza.ui.whatsnew.WhatsNewSheet
import app.galvaza.update.UpdateDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Root of the app: onboarding or sign-in while signed out, profile setup, or the main app, by session state. */
@Composable
fun PlayShareApp(openRoute: String?, onRouteOpened: () -> Unit) {
    // Each change of the signed-in user id restarts the load effect below, and the id is reused
    // for reloads on reconnect and on retry.
    val uid by AuthManager.uid.collectAsStateWithLifecycle()
    val state by Session.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Reload the session on every auth change.
    LaunchedEffect(uid) { Session.load(uid) }
    val showOnboarding by Onboarding.showing.collectAsStateWithLifecycle()
    // On reconnect, retry a failed or unfinished load, or refresh a ready session and its badges.
    val connected by Connectivity.connected.collectAsStateWithLifecycle()
    // Starts at the current value, so the first composition never counts as a reconnect. Only a
    // false-to-true change does.
    var hadConnection by remember { mutableStateOf(connected) }
    LaunchedEffect(connected) {
        // Worked example: online at start sets hadConnection to true, so nothing happens. Going
        // offline sets it to false. Coming back online runs the action picked for the current
        // session state.
        if (connected && !hadConnection) when (reconnectAction(Session.state.value)) {
            Reconnect.LOAD -> Session.load(uid)
            Reconnect.REFRESH -> try {
                Session.refresh(true)
                Badges.refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
            Reconnect.NOTHING -> {}
        }
        // Updated after the action, so a later false-to-true change is detected again.
        hadConnection = connected
    }
    Box(Modifier.fillMaxSize()) {
        // The delegated state is copied into a local value so the is-checks below can smart-cast
        // it to read profile and messageRes.
        when (val appState = state) {
            AppState.Loading -> Loading()
            // While signed out, onboarding is shown until Onboarding reports it is no longer
            // showing. After that, the sign-in flow is shown.
            AppState.SignedOut -> if (showOnboarding) OnboardingScreen(onFinish = Onboarding::finish) else SignedOutFlow()
            is AppState.NeedsProfile -> ProfileSetupScreen(appState.profile)
            is AppState.Ready -> MainFlow(openRoute, onRouteOpened)
            AppState.UpdateRequired -> UpdateRequiredScreen()
            is AppState.Failed -> EmptyState(
                s(appState.messageRes),
                actionLabel = s(R.string.common_try_again),
                onAction = { scope.launch { Session.load(uid) } },
            )
        }
        // The no-internet screen covers everything except Update Required.
        if (!connected && state != AppState.UpdateRequired) {
            // Drawn after the content in the same Box, so it sits on top of whatever screen is
            // active.
            NoInternetScreen(onRetry = Connectivity::recheck)
        }
    }
    // The optional update prompt is not shown over Update Required or while offline.
    if (state != AppState.UpdateRequired && connected) UpdateDialog()
}

/**
 * Maps session state to what a reconnect should do. Failed or Loading gives LOAD, Ready gives
 * REFRESH, and SignedOut, NeedsProfile or UpdateRequired give NOTHING.
 */
internal fun reconnectAction(state: AppState): Reconnect = when (state) {
    is AppState.Failed, AppState.Loading -> Reconnect.LOAD
    is AppState.Ready -> Reconnect.REFRESH
    else -> Reconnect.NOTHING
}

@Composable
private fun NoInternetScreen(onRetry: () -> Unit) {
    // A full-size Surface gives the overlay its own background, so the screen underneath is hidden
    // rather than showing through.
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(painterResource(R.drawable.ic_wifi_off), contentDescription = null, modifier = Modifier.size(48.dp), tint = softText)
            Text(s(R.string.offline_title), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
            Text(s(R.string.offline_message), color = softText, textAlign = TextAlign.Center)
            // The retry button only calls the passed callback, which is Connectivity.recheck at
            // the call site.
            PrimaryButton(s(R.string.offline_retry), onRetry, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

@Composable
private fun SignedOutFlow() {
    // This controller is separate from the main flow's, so the signed-out back stack is dropped
    // when the session becomes Ready.
    val nav = rememberNavController()
    val needsTerms by AuthManager.newAccountNeedsTerms.collectAsStateWithLifecycle()
    // A new account that still has to accept the terms is sent to sign-up.
    LaunchedEffect(needsTerms) {
        // launchSingleTop avoids stacking a second sign-up screen when the user is already on it.
        if (needsTerms) nav.navigate("signUp") { launchSingleTop = true }
    }
    // Sign-in is the root, and sign-up returns to it by popping.
    NavHost(nav, startDestination = "signIn") {
        composable("signIn") { SignInScreen(onSignUp = { nav.navigate("signUp") }) }
        composable("signUp") { SignUpScreen(onBack = { nav.popBackStack() }) }
    }
}

@Composable
private fun MainFlow(openRoute: String?, onRouteOpened: () -> Unit) {
    // One controller drives both the bottom bar selection and AppNavHost. The bar reads the
    // current route from its back stack.
    val nav = rememberNavController()
    val markers by Badges.state.collectAsStateWithLifecycle()
    val backStack by nav.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    // The Scaffold applies no window insets to its content.
    val contentWindowInsets = WindowInsets(0, 0, 0, 0)
    // Detail routes such as chat or user hide the bar. It appears only on the three tab roots.
    val showBar = route in listOf("library", "exchanges", "nearby")

    val profile by Session.profile.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Registers the push token once; the resume work runs while the app is in the foreground.
    LaunchedEffect(Unit) { PushTokens.register() }
    // On every resume, the token is reconciled only when push is authorized, and then the main
    // data is refreshed. Pausing or leaving cancels the job, so the work stops in the background.
    LifecycleResumeEffect(Unit) {
        val job = scope.launch {
            if (PushTokens.authorized()) PushTokens.reconcile()
            refreshMainData()
        }
        onPauseOrDispose { job.cancel() }
    }
    // The in-app notification-permission ask.
    val notificationsNeeded = NotificationPermissionPrompt(profile)
    // The "what's new" sheet waits until the notification ask and the console suggestion are gone.
    val suggestedGame by ConsoleSuggestions.suggested.collectAsStateWithLifecycle()
    // Example: with a suggested console pending, modalsBlocked is true and the what's-new check
    // waits. Once the suggestion is confirmed or dismissed, the key changes and the check runs.
    val modalsBlocked = notificationsNeeded || suggestedGame != null
    // Null means no sheet is showing. A non-null list is the set of releases currently shown.
    var whatsNew by remember { mutableStateOf<List<WhatsNewRelease>?>(null) }
    // Counts resumes so the sheet check runs again after each resume.
    var resumeEpoch by remember { mutableStateOf(0) }
    // Increments on each resume, including the first one, so the key below changes every time the
    // app comes back to the foreground.
    LifecycleResumeEffect(Unit) {
        resumeEpoch++
        onPauseOrDispose {}
    }
    LaunchedEffect(resumeEpoch, modalsBlocked) {
        // resumeEpoch > 0 waits for the first resume. The null check keeps a sheet that is already
        // open from being replaced.
        if (resumeEpoch > 0 && !modalsBlocked && whatsNew == null) whatsNew = WhatsNew.manager.releasesToPresent()
    }
    // Dismissing sets the list back to null, so the next resume can fetch releases again.
    whatsNew?.let { releases -> WhatsNewSheet(releases, onDismiss = { whatsNew = null }) }

    // Composed inside the signed-in flow, so console suggestions only appear for a Ready session.
    ConsoleSuggestionDialog()
    LaunchedEffect(openRoute) {
        if (openRoute != null) {
            // launchSingleTop stops a repeated deep link from pushing a duplicate of the current
            // screen. onRouteOpened is called only after navigating.
            nav.navigate(openRoute) { launchSingleTop = true }
            onRouteOpened()
        }
    }
    Scaffold(
        bottomBar = {
            if (showBar) {
                NavigationBar(containerColor = barBackground) {
                    listOf("library", "exchanges", "nearby").forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab,
                            onClick = {
                                nav.navigate(tab) {
                                    // Switching tabs pops back to library and saves the popped
                                    // stack. Example: library, then nearby, then tapping exchanges
                                    // saves nearby's state and puts exchanges directly above
                                    // library. Tapping nearby later restores what was saved, and
                                    // the back stack never gets deeper than two tabs.
                                    popUpTo("library") { saveState = true }
                                    launchSingleTop = true; restoreState = true
                                }
                            },
                            icon = {
                                BadgedBox(badge = {
                                    // Incoming exchanges plus unread chats.
                                    val count = if (tab == "exchanges") {
                                        // Example: 2 incoming exchanges and 3 unread chats show a
                                        // badge of 5. The other tabs always get 0, so no badge is
                                        // shown.
                                        markers.incomingExchanges + markers.unreadChats
                                    } else 0
                                    if (count > 0) Badge { Text(count.toString()) }
                                }) {
                                    // Any tab other than library and exchanges falls through to
                                    // the nearby icon. The label below uses the same fallback.
                                    when (tab) {
                                        "library" -> Icon(Icons.Filled.Home, contentDescription = null)
                                        "exchanges" -> Icon(painterResource(R.drawable.ic_swap), contentDescription = null)
                                        else -> Icon(Icons.Filled.LocationOn, contentDescription = null)
                                    }
                                }
                            },
                            label = { Text(s(when (tab) { "library" -> R.string.tab_library; "exchanges" -> R.string.tab_exchanges; else -> R.string.tab_nearby })) },
                        )
                    }
                }
            }
        },
        contentWindowInsets = contentWindowInsets,
    ) { pad ->
        AppNavHost(nav, Modifier.padding(pad).consumeWindowInsets(pad))
    }
}

/** The suggested-console offer, and the message when adding it failed. */
@Composable
private fun ConsoleSuggestionDialog() {
    // Both dialogs are driven only by the ConsoleSuggestions flows. A non-null value shows its
    // dialog, and the dialog goes away when the flow clears it.
    val suggested by ConsoleSuggestions.suggested.collectAsStateWithLifecycle()
    val addRefused by ConsoleSuggestions.addFailed.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Tapping outside and the not-now button both dismiss. Confirming runs in a coroutine because
    // confirm is called from a launched block.
    suggested?.let { console ->
        AlertDialog(
            onDismissRequest = { ConsoleSuggestions.dismiss() },
            confirmButton = { TextButton(onClick = { scope.launch { ConsoleSuggestions.confirm() } }) { Text(s(R.string.console_suggest_add)) } },
            dismissButton = { TextButton(onClick = { ConsoleSuggestions.dismiss() }) { Text(s(R.string.common_not_now)) } },
            title = { Text(s(R.string.console_suggest_question, Console.shortName(console))) },
        )
    }
    // The failure value is a string resource id, which is shown as the dialog's message.
    addRefused?.let { copyRes ->
        // Dismissing acknowledges the failure so it is not shown again.
        AlertDialog(
            onDismissRequest = { ConsoleSuggestions.failureShown() },
            confirmButton = { TextButton(onClick = { ConsoleSuggestions.failureShown() }) { Text(s(R.string.common_ok)) } },
            text = { Text(s(copyRes)) },
        )
    }
}

@Composable
private fun AppNavHost(nav: NavHostController, modifier: Modifier) {
    // Library is the root. Argument routes use placeholders, missing string arguments become empty
    // strings through orEmpty, and missing boolean arguments become false.
    NavHost(nav, startDestination = "library", modifier = modifier) {
        composable("library") { LibraryScreen(onAddGame = { nav.navigate("addGame") }, onAccount = { nav.navigate("account") }) }
        composable("exchanges") { ExchangesScreen(onChats = { nav.navigate("chats") }, onChat = { nav.navigate(Routes.chat(it)) }, onUser = { nav.navigate(Routes.user(it)) }) }
        composable("nearby") {
            NearbyScreen(onOwners = { nav.navigate(Routes.owners(it)) }, onUser = { nav.navigate(Routes.user(it)) },
                onProfileCode = { nav.navigate("profileCode") }, onNewGames = { nav.navigate("newGames") })
        }
        composable("newGames") {
            NewGamesScreen(onBack = { nav.popBackStack() }, onUser = { nav.navigate(Routes.user(it)) }, onOwners = { nav.navigate(Routes.owners(it)) })
        }
        composable("newGamesAlerts") { NewGamesAlertsScreen(onBack = { nav.popBackStack() }) }
        composable("appIcon") { AppIconScreen(onBack = { nav.popBackStack() }) }
        composable("whatsNew") { WhatsNewScreen(onBack = { nav.popBackStack() }) }
        composable("addGame") { AddGameScreen(onBack = { nav.popBackStack() }) }
        composable("account") {
            AccountScreen(onBack = { nav.popBackStack() }, onUser = { nav.navigate(Routes.user(it)) }, onHowToUse = { nav.navigate("howToUse") }, onQrCode = { nav.navigate("profileCode") }, onWhatsNew = { nav.navigate("whatsNew") }, onNewGamesAlerts = { nav.navigate("newGamesAlerts") }, onAppIcon = { nav.navigate("appIcon") })
        }
        // Back to a fresh library as the only screen.
        val goToLibrary = { nav.navigate("library") { popUpTo("library") { inclusive = true } } }
        composable("profileCode") {
            ProfileCodeScreen(onBack = { nav.popBackStack() }, onUser = { userId, askFavourite ->
                nav.navigate(Routes.scannedUser(userId, askFavourite)) { popUpTo("profileCode") { inclusive = true } }
            }, onOwnLibrary = goToLibrary, onAccount = {
                // Return to the account screen if it is underneath, otherwise replace this screen with it.
                if (nav.previousBackStackEntry?.destination?.route == "account") nav.popBackStack()
                else nav.navigate("account") { popUpTo("profileCode") { inclusive = true } }
            })
        }
        // Opened from a shared profile link.
        composable("profileLink/{slug}", arguments = listOf(navArgument("slug") { type = NavType.StringType })) {
            // The slug comes from the route argument and falls back to an empty string when it is
            // absent.
            val slug = it.arguments?.getString("slug").orEmpty()
            ProfileLinkScreen(slug, onBack = { nav.popBackStack() }, onUser = {
                nav.navigate(Routes.user(it)) { popUpTo("profileLink/{slug}") { inclusive = true } }
            }, onOwnLibrary = goToLibrary)
        }
        composable("howToUse") { HowToUseScreen(onBack = { nav.popBackStack() }) }
        composable("chats") { ChatsScreen(onBack = { nav.popBackStack() }, onChat = { nav.navigate(Routes.chat(it)) }) }
        composable("chat/{exchangeId}", arguments = listOf(navArgument("exchangeId") { type = NavType.StringType })) { ChatScreen(it.arguments?.getString("exchangeId").orEmpty(), onBack = { nav.popBackStack() }) }
        // askFavourite is an optional query argument that defaults to false. It is read back with
        // the same default.
        composable("user/{userId}?askFavourite={askFavourite}", arguments = listOf(navArgument("userId") { type = NavType.StringType }, navArgument("askFavourite") { type = NavType.BoolType; defaultValue = false })) {
            UserScreen(it.arguments?.getString("userId").orEmpty(), onBack = { nav.popBackStack() }, onPropose = { u, g -> nav.navigate(Routes.propose(u, g)) }, onBuy = { u, g, nt -> nav.navigate(Routes.buy(u, g, nt)) }, askFavouriteOnLoad = it.arguments?.getBoolean("askFavourite") ?: false)
        }
        composable("buy/{userId}/{gameId}?nothingToOffer={nothingToOffer}", arguments = listOf(navArgument("userId") { type = NavType.StringType }, navArgument("gameId") { type = NavType.StringType }, navArgument("nothingToOffer") { type = NavType.BoolType; defaultValue = false })) {
            // After a purchase step, exchanges is pushed with everything above library popped, but
            // library itself is kept. Back from there returns to library.
            BuyScreen(it.arguments?.getString("userId").orEmpty(), it.arguments?.getString("gameId").orEmpty(), it.arguments?.getBoolean("nothingToOffer") ?: false, onBack = { nav.popBackStack() }, onExchanges = { nav.navigate("exchanges") { popUpTo("library") } })
        }
        composable("owners/{gameId}", arguments = listOf(navArgument("gameId") { type = NavType.StringType })) { OwnersScreen(it.arguments?.getString("gameId").orEmpty(), onBack = { nav.popBackStack() }, onUser = { nav.navigate(Routes.user(it)) }) }
        composable("propose/{userId}/{gameId}", arguments = listOf(navArgument("userId") { type = NavType.StringType }, navArgument("gameId") { type = NavType.StringType })) {
            // Adding a game pushes on top of the proposal, so back returns to it. Going to
            // exchanges clears back to library, as in buy.
            ProposeScreen(it.arguments?.getString("userId").orEmpty(), it.arguments?.getString("gameId").orEmpty(), onBack = { nav.popBackStack() }, onAddGame = { nav.navigate("addGame") }, onExchanges = { nav.navigate("exchanges") { popUpTo("library") } })
        }
    }
}

/** Blocking screen for an app version that must be updated; its only action opens the download page. */
@Composable
private fun UpdateRequiredScreen() {
    // The URI handler comes from the composition and opens the download link given by
    // Links.androidDownload().
    val uriHandler = LocalUriHandler.current
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(s(R.string.update_required_title), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
        Text(s(R.string.update_required_message), modifier = Modifier.padding(vertical = 16.dp), textAlign = TextAlign.Center)
        // This button is the screen's only action. Nothing here changes the session state, so the
        // screen stays until the state changes.
        PrimaryButton(s(R.string.update_required_button), onClick = { uriHandler.openUri(Links.androidDownload()) })
    }
}
