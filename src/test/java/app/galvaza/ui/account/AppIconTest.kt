/*
 * Checks that AppIconScreen switches the app icon through launcher aliases: states() reads the
 * PackageManager enabled setting of every AppIconOption alias under app.galvaza, and
 * AppIcons.current reads back the chosen option. Both untouched aliases and a set with two enabled
 * names resolve to STANDARD.
 */
package app.galvaza.ui.account

import android.content.ComponentName
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.galvaza.R
import app.galvaza.ui.PlayShareTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppIconTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun `choosing an icon enables its launcher alias alone, and the current icon follows`() {
        val context = compose.activity
        fun states() = AppIconOption.entries.associate {
            it.alias to context.packageManager.getComponentEnabledSetting(ComponentName(context, "app.galvaza.${it.alias}"))
        }
        // Untouched aliases count as the standard icon; several enabled ones too.
        assertEquals(AppIconOption.STANDARD, AppIcons.current(context))
        assertEquals(AppIconOption.STANDARD, AppIconOption.current(setOf("IconMesh", "IconRiso")))
        compose.setContent { PlayShareTheme { AppIconScreen(onBack = {}) } }
        compose.onNodeWithText(context.getString(R.string.app_icon_riso)).performScrollTo().performClick()
        assertEquals(AppIconOption.RISO, AppIcons.current(context))
        val riso = AppIconOption.entries.associate {
            it.alias to if (it == AppIconOption.RISO) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED
        }
        // Choosing Riso must leave exactly one alias enabled, its own, and every other one
        // disabled.
        assertEquals(riso, states())
        compose.onNodeWithText(context.getString(R.string.app_icon_standard)).performScrollTo().performClick()
        assertEquals(AppIconOption.STANDARD, AppIcons.current(context))
        // Standard is served by the alias named MainActivity, which must be enabled again.
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, states()["MainActivity"])
    }
}
