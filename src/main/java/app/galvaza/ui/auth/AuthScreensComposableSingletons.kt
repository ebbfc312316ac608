package app.galvaza.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import app.galvaza.R
import app.galvaza.data.Session
import app.galvaza.ui.s

/**
 * Each top-level value is created once, so every caller gets the same lambda instance on each
 * recomposition. The RowScope ones fit row-based content such as button bodies.
 */
internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(s(R.string.login_forgot_password)) }

internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(s(R.string.login_continue_with_google)) }

internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(s(R.string.login_create_account)) }

internal val `lambda-4`: @Composable () -> Unit = { Text(s(R.string.login_reset_title)) }

internal val `lambda-5`: @Composable () -> Unit = { Text(s(R.string.login_reset_message)) }

internal val `lambda-6`: @Composable RowScope.() -> Unit = { Text(s(R.string.login_send_reset)) }

internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text(s(R.string.common_cancel)) }

internal val `lambda-8`: @Composable RowScope.() -> Unit = { Text(s(R.string.common_ok)) }

internal val `lambda-9`: @Composable () -> Unit = { Text(s(R.string.login_account_suspended)) }

internal val `lambda-10`: @Composable () -> Unit = { Text(s(R.string.error_account_suspended)) }

internal val `lambda-11`: @Composable RowScope.() -> Unit = { Text(s(R.string.common_ok)) }

internal val `lambda-12`: @Composable () -> Unit = {
    TextButton(onClick = Session::suspensionShown) {
        Text(s(R.string.common_ok))
    }
}

internal val `lambda-13`: @Composable () -> Unit = { Text(s(R.string.login_create_account)) }

internal val `lambda-14`: @Composable () -> Unit = {
    val str = s(R.string.common_back)
    Icon(Icons.AutoMirrored.Filled.ArrowBack, str)
}

internal val `lambda-15`: @Composable RowScope.() -> Unit = { Text(s(R.string.legal_terms)) }

internal val `lambda-16`: @Composable RowScope.() -> Unit = { Text(s(R.string.login_continue_with_google)) }

internal val `lambda-17`: @Composable () -> Unit = { Text(s(R.string.login_email)) }

internal val `lambda-18`: @Composable () -> Unit = { Text(s(R.string.login_password)) }
