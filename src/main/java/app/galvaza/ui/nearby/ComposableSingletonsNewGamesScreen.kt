package app.galvaza.ui.nearby

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import app.galvaza.R
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.s

/**
 * Shared composable lambdas for the new-games screen; each builds fresh UI on every call, so
 * holding one instance is enough.
 */
internal object `ComposableSingletons$NewGamesScreenKt` {
    /**
     * The title string doubles as the content description, so screen readers announce the
     * notification icon.
     */
    internal val `lambda$-808449947`: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_notification),
            contentDescription = s(R.string.new_games_title)
        )
    }

    internal val `lambda$283500943`: @Composable () -> Unit = {
        Text(text = s(R.string.new_games_title))
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts.
     */
    internal val `lambda$-135809809`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = s(R.string.common_back))
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item.
     */
    internal val `lambda$-2093025789`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(s(R.string.new_games_other_consoles_section))
    }
}
