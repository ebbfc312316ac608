/*
 * Lists the launcher identities, each pairing an alias with an icon, a title and a display group.
 * current picks the single option whose alias is in an enabled set, and states maps every alias to
 * whether it is the choice, so feeding one into the other returns the same option.
 */
package app.galvaza.ui.account

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.galvaza.R

/** A choosable home-screen identity, backed by one of the `app.galvaza` launcher aliases. */
enum class AppIconOption(
    val alias: String,
    @param:DrawableRes val icon: Int,
    @param:StringRes val title: Int,
    val group: Group,
) {
  /**
   * Each alias must match a component named app.galvaza.<alias>, as AppIcons builds it.
   */
  STANDARD(
    "MainActivity",
    R.mipmap.ic_launcher,
    R.string.app_icon_standard,
    Group.MAIN,
  ),
  DIAGONAL(
    "IconDiagonal",
    R.mipmap.ic_launcher_diagonal,
    R.string.app_icon_diagonal,
    Group.GRADIENTS,
  ),
  DEEP_DIAGONAL(
    "IconDeepDiagonal",
    R.mipmap.ic_launcher_deep_diagonal,
    R.string.app_icon_deep_diagonal,
    Group.GRADIENTS,
  ),
  MESH(
    "IconMesh",
    R.mipmap.ic_launcher_mesh,
    R.string.app_icon_mesh,
    Group.GRADIENTS,
  ),
  SUNSET(
    "IconSunset",
    R.mipmap.ic_launcher_sunset,
    R.string.app_icon_sunset,
    Group.GRADIENTS,
  ),
  AURORA(
    "IconAurora",
    R.mipmap.ic_launcher_aurora,
    R.string.app_icon_aurora,
    Group.GRADIENTS,
  ),
  DARK_GLOW(
    "IconDarkGlow",
    R.mipmap.ic_launcher_dark_glow,
    R.string.app_icon_dark_glow,
    Group.GRADIENTS,
  ),
  DEEP_SEA(
    "IconDeepSea",
    R.mipmap.ic_launcher_deep_sea,
    R.string.app_icon_deep_sea,
    Group.SPECIAL,
  ),
  RISO(
    "IconRiso",
    R.mipmap.ic_launcher_riso,
    R.string.app_icon_riso,
    Group.SPECIAL,
  );

  companion object {
    /**
     * Falls back to STANDARD when no alias or more than one is enabled; {IconMesh, IconRiso} gives
     * STANDARD.
     */
    fun current(enabled: Set<String>): AppIconOption =
      entries.singleOrNull { it.alias in enabled } ?: STANDARD
    /**
     * Exactly one of the nine aliases maps to true; choosing MESH leaves only IconMesh true.
     */
    fun states(choice: AppIconOption): Map<String, Boolean> =
      entries.associate { it.alias to (it == choice) }
  }

  enum class Group(@param:StringRes val title: Int?) {
    /**
     * Null title: this group has no heading resource.
     */
    MAIN(null),
    GRADIENTS(R.string.app_icon_gradients),
    SPECIAL(R.string.app_icon_special),
  }
}
