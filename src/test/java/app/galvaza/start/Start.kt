package app.galvaza.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import app.galvaza.AppActivity
import app.galvaza.TestBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README: `mvn -Pstart test`): the server stand-in on 127.0.0.1, then the app
 * (PlayShareApplication and AppActivity) under Robolectric, which plays the phone, pointed at the
 * server by the setting. Prints the text of the screen it reaches and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /** The server, the setting that points the app at it, and the phone online. */
    @get:Rule(order = 0) val server = object : ExternalResource() {
        override fun before() = TestBackend.start()
    }

    @get:Rule(order = 1) val app = createAndroidComposeRule<AppActivity>()

    @Test
    fun start() {
        app.waitForIdle()
        println(app.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val file = File("target/start/screen.png").absoluteFile.apply { parentFile.mkdirs() }
        val view = app.activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
