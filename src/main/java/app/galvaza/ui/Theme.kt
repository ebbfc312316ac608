package app.galvaza.ui

import androidx.annotation.StringRes
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.galvaza.R
import app.galvaza.api.GameStatus

// Plain values rather than composables, since some are read inside top-level vals.
val accent = Color(0xFF1E6BD6)
val softText = Color(0xFF6B7280)
val hairline = Color(0xFFE3E5E8)
val successColor = Color(0xFF2E7D32)
val failureColor = Color(0xFFC62828)
val sunkBackground = Color(0xFFF1F3F5)
val barBackground = Color(0xFFFFFFFF)
val shareColor = Color(0xFF00897B)
val wishlistColor = Color(0xFFE67E00)
val libraryColor = Color(0xFF5E35B1)

/** The colour that marks a game status, as the library tabs and the guides pair them. */
val GameStatus.color: Color
    get() = when (this) {
        GameStatus.SHARED -> shareColor
        GameStatus.WISHLISTED -> wishlistColor
        GameStatus.OWNED -> libraryColor
    }

val GameStatus.labelRes: Int
    get() = when (this) {
        GameStatus.WISHLISTED -> R.string.status_wishlisted
        GameStatus.SHARED -> R.string.status_for_share
        GameStatus.OWNED -> R.string.status_in_library
    }

/** A string resource, formatted with [args]. */
@Composable
fun s(@StringRes id: Int, vararg args: Any): String = stringResource(id, *args)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun barColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(containerColor = barBackground)

private val manrope = FontFamily(
    Font(R.font.manrope_regular, FontWeight.Normal),
    Font(R.font.manrope_medium, FontWeight.Medium),
    Font(R.font.manrope_semibold, FontWeight.SemiBold),
    Font(R.font.manrope_bold, FontWeight.Bold),
    Font(R.font.manrope_extrabold, FontWeight.ExtraBold),
)

private val typography = Typography().run {
    fun TextStyle.manrope() = copy(fontFamily = manrope)
    Typography(
        displayLarge.manrope(), displayMedium.manrope(), displaySmall.manrope(),
        headlineLarge.manrope(), headlineMedium.manrope(), headlineSmall.manrope(),
        titleLarge.manrope(), titleMedium.manrope(), titleSmall.manrope(),
        bodyLarge.manrope(), bodyMedium.manrope(), bodySmall.manrope(),
        labelLarge.manrope(), labelMedium.manrope(), labelSmall.manrope(),
    )
}

@Composable
fun PlayShareTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = accent, error = failureColor, surfaceVariant = sunkBackground, outlineVariant = hairline),
        typography = typography,
        content = content,
    )
}
