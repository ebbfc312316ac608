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
@Suppress("ktlint:standard:property-naming")
internal val `lambda-1812210233`: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.account_sign_out)) }

internal val `lambda-481822666`: @Composable RowScope.() -> Unit = @Composable {
    // Sign-out runs only when the button is tapped, never during composition.
    TextButton(onClick = { Session.signOut() }, content = `lambda-1812210233`)
}

// Top bar with the setup title and a sign-out action.
@OptIn(ExperimentalMaterial3Api::class)
internal val `lambda-1439225959`: @Composable () -> Unit = @Composable {
    // The title lambda is declared further down. That is fine because it is read only when this
    // bar composes, and by then every top-level value in the file has been initialized.
    TopAppBar(
        title = `lambda-126729899`,
        actions = `lambda-481822666`,
        colors = barColors(),
    )
}

internal val `lambda-126729899`: @Composable () -> Unit = @Composable { Text(s(R.string.setup_title)) }

internal val `lambda-187236307`: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.common_try_again)) }

internal val `lambda-1841987372`: @Composable () -> Unit = @Composable { Text(s(R.string.setup_username)) }

internal val `lambda-1882960450`: @Composable RowScope.() -> Unit =
    @Composable { Text(s(R.string.setup_more_consoles)) }

internal val `lambda-203641654`: @Composable () -> Unit = @Composable { Text(s(R.string.setup_country)) }

internal val `lambda-1120890188`: @Composable () -> Unit = @Composable { Text(s(R.string.setup_city_name)) }

internal val `lambda-545846532`: @Composable RowScope.() -> Unit = @Composable { Text(s(R.string.setup_other_city)) }

internal val `lambda-1452697647`: @Composable () -> Unit = @Composable { Text(s(R.string.setup_city)) }
