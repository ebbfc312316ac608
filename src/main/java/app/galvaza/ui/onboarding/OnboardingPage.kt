package app.galvaza.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

/** Content of one page of the first-run onboarding pager. */
data class OnboardingPage(
    @StringRes val title: Int,
    @StringRes val text: Int,
    @DrawableRes val icon: Int?,
    val color: Color,
    val welcome: Boolean = false,
    val final: Boolean = false,
)
