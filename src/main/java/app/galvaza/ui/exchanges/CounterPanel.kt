package app.galvaza.ui.exchanges

import app.galvaza.api.ApiGame

// Counter-offer panel for one exchange: the games that can be offered back, split into
// compatible and incompatible ones, their prices and the current pick.
data class CounterPanel(
    val exchangeId: String,
    val loading: Boolean = true,
    val errorRes: Int? = null,
    val games: List<ApiGame> = emptyList(),
    val incompatible: List<ApiGame> = emptyList(),
    val prices: Map<String, Int> = emptyMap(),
    val currencyCode: String? = null,
    val picked: String? = null,
) {
    // Picks the game, or clears the pick when it is already the picked one.
    fun picking(gameId: String) = copy(picked = if (picked == gameId) null else gameId)
    /**
     * Appends the incompatible games after the compatible ones and empties the list, so a second
     * call changes nothing.
     */
    fun showingAnyway() = copy(games = games + incompatible, incompatible = emptyList())
}
