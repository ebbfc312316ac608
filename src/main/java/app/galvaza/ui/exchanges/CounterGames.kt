/*
 * Holds counter-offer game options split into compatible and incompatible lists.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiGame

data class CounterGames(
    val compatible: List<ApiGame>,
    val incompatible: List<ApiGame>,
)
