package app.galvaza

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.res.ResourcesCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun ids(type: Class<*>) = type.fields.associate { it.name to it.getInt(null) }

    @Test
    fun `every id of R resolves to the resource of that name`() {
        val context = compose.activity
        val res = context.resources
        listOf(R.string::class.java, R.plurals::class.java, R.drawable::class.java, R.mipmap::class.java, R.font::class.java, R.xml::class.java)
            .forEach { type -> ids(type).forEach { (name, id) -> assertEquals(name, res.getResourceEntryName(id)) } }
        ids(R.string::class.java).values.forEach { assertTrue(res.getString(it).isNotBlank()) }
        ids(R.plurals::class.java).values.forEach { assertTrue(res.getQuantityText(it, 2).isNotBlank()) }
        ids(R.font::class.java).values.forEach { assertNotNull(ResourcesCompat.getFont(context, it)) }
        assertNotNull(res.getXml(R.xml.update_paths))
        val images = ids(R.drawable::class.java).values + ids(R.mipmap::class.java).values
        compose.setContent { images.forEach { painterResource(it) } }
        compose.waitForIdle()
    }

    @Test
    fun `the manifest declares the activity, its launcher aliases, the service and the provider`() {
        val context = compose.activity
        val pm = context.packageManager
        assertNotNull(pm.getActivityInfo(ComponentName(context, "app.galvaza.AppActivity"), 0))
        val aliases = listOf("MainActivity", "IconDiagonal", "IconDeepDiagonal", "IconMesh", "IconSunset", "IconAurora", "IconDarkGlow", "IconDeepSea", "IconRiso")
        aliases.forEach { assertNotNull(pm.getActivityInfo(ComponentName(context, "app.galvaza.$it"), PackageManager.MATCH_DISABLED_COMPONENTS)) }
        assertNotNull(pm.getServiceInfo(ComponentName(context, "app.galvaza.push.PlayShareMessagingService"), 0))
        assertNotNull(pm.resolveContentProvider("app.galvaza.updates", 0))
    }
}
