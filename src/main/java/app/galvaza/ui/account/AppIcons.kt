package app.galvaza.ui.account

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object AppIcons {
  /**
   * The option whose launcher alias is enabled, or [AppIconOption.STANDARD] when none or several
   * are. An alias left in its default state counts as enabled only for [AppIconOption.STANDARD].
   */
  fun current(context: Context): AppIconOption {
    val manager = context.packageManager
    val enabled =
      buildSet {
          AppIconOption.entries.forEach { option ->
            val state = manager.getComponentEnabledSetting(context.component(option.alias))
            val isEnabled =
              if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                option == AppIconOption.STANDARD
              } else {
                state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
              }

            if (isEnabled) {
              add(option.alias)
            }
          }
        }
    return AppIconOption.current(enabled)
  }

  /**
   * Enables the alias of [choice] and disables every other one.
   *
   * The chosen alias is enabled before the others are disabled, so the app is not left without a
   * launcher entry in between.
   */
  fun select(context: Context, choice: AppIconOption) {
    val manager = context.packageManager
    // Sorting true before false puts the chosen alias first, so it is enabled before any other is
    // disabled.
    AppIconOption.states(choice).entries.sortedByDescending { it.value }.forEach { (alias, enabled) ->
      val state = if (enabled) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
      } else {
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
      }

      // DONT_KILL_APP keeps the running process alive while the launcher entries change.
      manager.setComponentEnabledSetting(
        context.component(alias),
        state,
        PackageManager.DONT_KILL_APP,
      )
    }
  }

  /**
   * Aliases resolve within this package to classes named app.galvaza.<alias>.
   */
  private fun Context.component(alias: String) = ComponentName(packageName, "app.galvaza.$alias")
}
