/*
 * Change handler that toggles the game's id and ignores the Boolean value passed in.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

internal class ProposeToggleOnChange(
    private val vm: ProposeViewModel,
    private val game: ApiGame,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = vm.toggle(game.id)
}
