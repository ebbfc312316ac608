package app.galvaza.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import app.galvaza.R
import app.galvaza.ui.EmptyState
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.s

// Composable lambdas of the add-game screen, created once and shared.
internal object `ComposableSingletons$AddGameScreenKt` {
  /**
   * Created once with a fixed key and shared by every caller. It captures nothing, so the false
   * flag leaves recomposition untracked. The key must stay unique among these lambdas.
   */
  internal val `lambda$-1397868758`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1397868758, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C67@2773L39,67@2768L45:AddGameScreen.kt#lvtckq")
        // Skips only when the low two bits of changed equal 2 and the force bit (bit 0) is clear.
        // For example, changed = 2 skips to the group end and keeps the earlier output, while
        // changed = 3 forces the body to run.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          // Start and end are guarded by the same check, so tracing costs nothing when it is off.
          if (isTraceInProgress()) {
            traceEventStart(-1397868758, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-1397868758.<anonymous> (AddGameScreen.kt:67)")
          }
          // Placeholder text for the search field.
          Text(
            text = s(R.string.add_game_search_placeholder)
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Shared back-arrow icon. The auto-mirrored vector flips in right-to-left layouts.
   */
  internal val `lambda$-300683867`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-300683867, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C62@2543L23,62@2501L66:AddGameScreen.kt#lvtckq")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-300683867, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-300683867.<anonymous> (AddGameScreen.kt:62)")
          }
          // The content description is what accessibility services read for this icon.
          Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = s(R.string.common_back)
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Item body for a lazy list. The item scope is received but never used.
   */
  internal val `lambda$-277290972`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-277290972, false) {
          itemScope: LazyItemScope,
          composer: Composer, changed: Int ->
        sourceInformation(composer, "C77@3189L48:AddGameScreen.kt#lvtckq")
        // With a scope parameter, the mask widens to 0x11. For example, changed = 16 allows a
        // skip, while changed = 17 has the force bit set and always runs the body.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-277290972, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-277290972.<anonymous> (AddGameScreen.kt:77)")
          }
          // Fills the row width so the indicator spans the list.
          LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth()
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$-453018035`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-453018035, false) {
          itemScope: LazyItemScope,
          composer: Composer, changed: Int ->
        sourceInformation(composer, "C80@3440L30,80@3426L45:AddGameScreen.kt#lvtckq")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-453018035, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-453018035.<anonymous> (AddGameScreen.kt:80)")
          }
          // Header shown above the IGDB search results.
          SectionHeader(s(R.string.add_game_from_igdb))
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * List item shown in place of results when a search returns none.
   */
  internal val `lambda$-587600724`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-587600724, false) {
          itemScope: LazyItemScope,
          composer: Composer, changed: Int ->
        sourceInformation(composer, "C94@4237L31,94@4226L43:AddGameScreen.kt#lvtckq")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-587600724, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-587600724.<anonymous> (AddGameScreen.kt:94)")
          }
          EmptyState(s(R.string.add_game_no_results))
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Prompt asking which console the game belongs to.
   */
  internal val `lambda$-303174408`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-303174408, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C102@4435L34,102@4430L40:AddGameScreen.kt#lvtckq")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-303174408, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$-303174408.<anonymous> (AddGameScreen.kt:102)")
          }
          Text(
            text = s(R.string.add_game_which_console)
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Runs no content between its trace markers, so it adds nothing to the layout.
   */
  internal val `lambda$793494772`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(793494772, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C:AddGameScreen.kt#lvtckq")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(793494772, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$793494772.<anonymous> (AddGameScreen.kt:110)")
          }
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function2<Composer, Int, Unit>

  /**
   * Row-scoped content, typically a button label. The row scope is not used.
   */
  internal val `lambda$2110705267`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2110705267, false) {
          rowScope: RowScope,
          composer: Composer, changed: Int ->
        sourceInformation(composer, "C111@4881L25,111@4876L31:AddGameScreen.kt#lvtckq")
        // Same 0x11 skip rule as the list items. Bit 0 forces execution.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(2110705267, changed, -1,
                "app.galvaza.ui.library.ComposableSingletons\$AddGameScreenKt.lambda\$2110705267.<anonymous> (AddGameScreen.kt:111)")
          }
          Text(
            text = s(R.string.common_cancel)
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else composer.skipToGroupEnd()
      } as Function3<RowScope, Composer, Int, Unit>
}
