/*
 * Supplies fixed Compose content for the account screen: the title, section labels, a back icon,
 * confirm and cancel labels for dialogs, and one share-games row. Each piece is a lambda stored as
 * a property of a nested object, so it is built once when the object initializes and every
 * reference yields the same instance. Callers pass these values into slot parameters; none of them
 * holds state, and only the share-games row takes arguments.
 */
package app.galvaza.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.ui.failureColor
import app.galvaza.ui.s

object AccountScreenLambdas {
    /**
     * Lambdas typed RowScope.() -> Unit fit the content slot of Material 3 buttons, which lays its
     * content out inside a Row; the plain () -> Unit ones suit title, label and text slots that
     * take no receiver.
     */
    object AccountScreenKt {
        internal val accountTitle: @Composable () -> Unit = {
            Text(s(R.string.account_title))
        }
        internal val backIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = s(R.string.common_back)
            )
        }
        /**
         * Labels that read the same, such as the save, cancel and OK texts, are still separate
         * properties, so each is a distinct instance and one can be changed without touching the
         * others.
         */
        internal val saveButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_save))
        }
        internal val cancelButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_cancel))
        }
        internal val locationText: @Composable () -> Unit = {
            Text(s(R.string.account_location))
        }
        internal val doneButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_done))
        }
        internal val myConsolesText: @Composable () -> Unit = {
            Text(s(R.string.account_my_consoles))
        }
        internal val favouritedUsersText: @Composable () -> Unit = {
            Text(s(R.string.account_favourited_users))
        }
        internal val okButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_ok))
        }
        internal val blockedUsersText: @Composable () -> Unit = {
            Text(s(R.string.account_blocked_users))
        }
        internal val unblockButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.user_unblock))
        }
        internal val okDialogButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_ok))
        }
        internal val signOutConfirmText: @Composable () -> Unit = {
            Text(s(R.string.account_sign_out_confirm))
        }
        internal val signOutText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.account_sign_out))
        }
        internal val cancelSignOutButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_cancel))
        }
        internal val deleteText: @Composable () -> Unit = {
            Text(s(R.string.account_delete))
        }
        internal val deleteConfirmText: @Composable () -> Unit = {
            Text(s(R.string.account_delete_confirm))
        }
        /**
         * This is the only label given an explicit color, taken from failureColor, which sets the
         * destructive delete confirmation apart from its cancel button.
         */
        internal val deleteButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_delete), color = failureColor)
        }
        internal val cancelDeleteButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_cancel))
        }
        /**
         * Takes the loading flag and the click handler; while loading, clickable is disabled, so
         * taps are ignored until the caller clears the flag. Clickable comes before padding, so
         * the whole padded area responds to touch.
         */
        internal val shareGamesButton: @Composable (Boolean, () -> Unit) -> Unit =
            { isLoading, onClick ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(enabled = !isLoading, onClick = onClick)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1f gives the text all the width left after the indicator, which
                    // pushes the spinner to the row's end edge.
                    Text(s(R.string.picture_share_games), modifier = Modifier.weight(1f))
                    if (isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    }
                }
            }
        internal val saveDialogButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_save))
        }
        internal val cancelDialogButtonText: @Composable RowScope.() -> Unit = {
            Text(s(R.string.common_cancel))
        }
    }
}
