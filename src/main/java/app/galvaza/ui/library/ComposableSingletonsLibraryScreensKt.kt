package app.galvaza.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import app.galvaza.ui.softText

// Composable lambdas of the library screens, created once and shared.
internal object `ComposableSingletons$LibraryScreensKt` {
  /**
   * Add icon fixed at 28 dp. Its content description doubles as the accessible label for adding a
   * game.
   */
  internal val `lambda$-2128595175`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2128595175, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C133@5943L28,133@5899L106:LibraryScreens.kt#lvtckq")
        // The body is skipped when changed has its low bits at 2 with bit 0 clear. For example,
        // changed = 2 skips, while changed = 3 runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-2128595175, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$LibraryScreensKt.lambda\$-2128595175.<anonymous> (LibraryScreens.kt:133)")
          }
          Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = s(R.string.library_add_game),
            modifier = Modifier.size(28.dp)
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Row-scoped label for the remove action, tinted with failureColor to mark it as destructive.
   */
  internal val `lambda$-333171014`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-333171014, false) {
          rowScope: RowScope,
          composer: Composer, changed: Int ->
        sourceInformation(composer, "C235@10776L25,235@10771L53:LibraryScreens.kt#lvtckq")
        // Skips for changed = 16 and runs for changed = 17. Only bits 0 and 4 are read.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-333171014, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$LibraryScreensKt.lambda\$-333171014.<anonymous> (LibraryScreens.kt:235)")
          }
          Text(
            text = s(R.string.common_remove),
            color = failureColor
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Close icon tinted with softText so it stays visually secondary.
   */
  internal val `lambda$-398305189`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-398305189, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C259@11882L24,259@11836L88:LibraryScreens.kt#lvtckq")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-398305189, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$LibraryScreensKt.lambda\$-398305189.<anonymous> (LibraryScreens.kt:259)")
          }
          // The content description is what screen readers announce for this icon.
          Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = s(R.string.common_close),
            tint = softText
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Library title at SemiBold weight. The key must stay distinct from the other lambdas in this
   * object.
   */
  internal val `lambda$1240956748`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1240956748, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C105@4343L25,105@4338L65:LibraryScreens.kt#lvtckq")
        // Unchanged inputs with no force bit let the composer jump past this group.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1240956748, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$LibraryScreensKt.lambda\$1240956748.<anonymous> (LibraryScreens.kt:105)")
          }
          Text(
            text = s(R.string.library_title),
            fontWeight = FontWeight.SemiBold
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>
}
