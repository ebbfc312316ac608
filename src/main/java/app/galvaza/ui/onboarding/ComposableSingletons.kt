package app.galvaza.ui.onboarding

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/** Singleton holder for the non-capturing pager page lambda. */
internal object ComposableSingletons {
    /**
     * Indexes onboardingPages directly, so the pager's page count must not exceed its size.
     */
    internal val lambda762330865: @Composable PagerScope.(Int) -> Unit =
        @Composable { i -> Page(onboardingPages[i]) }
}
