/*
 * Holds reusable composable lambdas for the profile setup screen: the top bar and the text for its
 * labels and buttons, each resolved through s() from string resources. setupTopBar puts setupTitle
 * and signOutAction into a TopAppBar, and signOutAction wraps signOutText in a TextButton.
 */
package app.galvaza.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import app.galvaza.R
import app.galvaza.data.Session
import app.galvaza.ui.barColors
import app.galvaza.ui.s

// Shared composable lambdas used by the profile setup screen.
internal val signOutText: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.account_sign_out)) }

/**
 * Clicking calls Session.signOut() straight away, with no confirmation step.
 */
internal val signOutAction: @Composable RowScope.() -> Unit = @Composable {
    TextButton(onClick = { Session.signOut() }, content = signOutText)
}

// Top bar with the setup title and a sign-out action.
@OptIn(ExperimentalMaterial3Api::class)
internal val setupTopBar: @Composable () -> Unit = @Composable {
    // setupTitle is declared further down, but this body only reads it when the bar is composed,
    // after the file's top-level values exist.
    TopAppBar(
        title = setupTitle,
        actions = signOutAction,
        colors = barColors(),
    )
}

internal val setupTitle: @Composable () -> Unit = @Composable { Text(s(R.string.setup_title)) }

/**
 * Values typed RowScope.() -> Unit fit button content slots, while plain () -> Unit values fit
 * label slots.
 */
internal val tryAgainText: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.common_try_again)) }

internal val usernameLabel: @Composable () -> Unit = @Composable { Text(s(R.string.setup_username)) }

internal val moreConsolesText: @Composable RowScope.() -> Unit =
    @Composable { Text(s(R.string.setup_more_consoles)) }

internal val countryLabel: @Composable () -> Unit = @Composable { Text(s(R.string.setup_country)) }

internal val cityNameLabel: @Composable () -> Unit = @Composable { Text(s(R.string.setup_city_name)) }

internal val otherCityText: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.setup_other_city)) }

internal val cityLabel: @Composable () -> Unit = @Composable { Text(s(R.string.setup_city)) }
