package app.galvaza.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.galvaza.R
import app.galvaza.ui.s

/**
 * Holds the dialog slot lambdas of UpdateDialog.kt: titles, messages and
 * the contents of the dialog's text buttons.
 */
@Suppress("ktlint:standard:property-naming")
object `ComposableSingletons$UpdateDialogKt` {
    /**
     * Each slot is an object property, so its lambda is built once and the same instance is passed
     * on every recomposition.
     */
    internal val `lambda$-1954807374`: @Composable () -> Unit = { Text(s(R.string.update_available_title)) }
    internal val `lambda$-100461837`: @Composable () -> Unit = {
        Text(s(R.string.update_permission_title))
    }
    internal val `lambda$-1384373004`: @Composable () -> Unit = {
        Text(s(R.string.update_permission_message))
    }
    internal val `lambda$1753883700`: @Composable () -> Unit = {
        Text(s(R.string.update_downloading_title))
    }

    // Slot that emits no content.
    internal val `lambda$-1700406224`: @Composable () -> Unit = {
    }
    internal val `lambda$-686738059`: @Composable () -> Unit = {
        Text(s(R.string.update_failed_title))
    }
    internal val `lambda$-1970649226`: @Composable () -> Unit = {
        Text(s(R.string.update_failed_message))
    }

    /**
     * Button slots take a RowScope receiver, so they fit only where content is laid out in a row,
     * unlike the plain title and message slots.
     */
    internal val `lambda$129242923`: @Composable RowScope.() -> Unit = { Text(s(R.string.update_now)) }

    internal val `lambda$1983588460`: @Composable RowScope.() -> Unit = { Text(s(R.string.update_open_settings)) }

    /**
     * Three separate properties show the same label; changing one leaves the other buttons
     * unchanged.
     */
    internal val `lambda$1856387885`: @Composable RowScope.() -> Unit = { Text(s(R.string.update_later)) }

    internal val `lambda$-584233874`: @Composable RowScope.() -> Unit = { Text(s(R.string.update_later)) }

    internal val `lambda$-1170510096`: @Composable RowScope.() -> Unit = { Text(s(R.string.update_later)) }

    internal val `lambda$1270111663`: @Composable RowScope.() -> Unit = { Text(s(R.string.common_cancel)) }

    internal val `lambda$1397312238`: @Composable RowScope.() -> Unit = { Text(s(R.string.common_try_again)) }
}
