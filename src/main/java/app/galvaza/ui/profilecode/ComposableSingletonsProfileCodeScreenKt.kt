package app.galvaza.ui.profilecode

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.galvaza.R
import app.galvaza.ui.s

/**
 * Holds composable content that captures no state, so every use shares one instance instead of
 * building a new lambda.
 */
internal object `ComposableSingletons$ProfileCodeScreenKt` {
    internal val `lambda$1758538076`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back))
    }

    /**
     * The RowScope receiver means this can only fill a slot that expects row content.
     */
    internal val `lambda$1002431485`: @Composable RowScope.() -> Unit = {
        Text(s(R.string.update_open_settings))
    }

    internal val `lambda$559772009`: @Composable () -> Unit = {
        Text(s(R.string.profile_code_title))
    }

    internal val `lambda$1827411145`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back))
    }

    /**
     * Empty content for a slot that must be given but shows nothing.
     */
    internal val `lambda$1007052284`: @Composable () -> Unit = {
    }
}
