/*
 * No-argument action that toggles the held game's id in ProposeViewModel.
 */
package app.galvaza.ui.nearby

import app.galvaza.api.ApiGame

internal class ProposeToggleAction(
    private val vm: ProposeViewModel,
    private val game: ApiGame,
) : () -> Unit {
    override fun invoke() = vm.toggle(game.id)
}
