/*
 * Holds reusable composable lambdas for the console suggestion buttons: each button lambda is a
 * TextButton that calls ConsoleSuggestions on click and takes one of the text lambdas as content,
 * each label read from string resources through s.
 */
package app.galvaza.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import app.galvaza.R
import app.galvaza.data.ConsoleSuggestions

internal object ComposableSingletonsAppKt {
    val addText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(s(R.string.console_suggest_add))
    }

    val notNowText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(s(R.string.console_suggest_not_now))
    }

    /**
     * Must stay below notNowText, since object properties initialize in textual order and an
     * earlier reference would still be null.
     */
    val dismissButton: @Composable (() -> Unit) = @Composable {
        TextButton(onClick = { ConsoleSuggestions.dismiss() }, content = notNowText)
    }

    val okText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(s(R.string.common_ok))
    }

    val failureShownButton: @Composable (() -> Unit) = @Composable {
        TextButton(onClick = { ConsoleSuggestions.failureShown() }, content = okText)
    }
}
