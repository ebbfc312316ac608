package app.galvaza.ui.library

import app.galvaza.api.ApiGame
import app.galvaza.api.IgdbSearchGame

/**
 * State for the add flow, with catalogue and IGDB search results.
 * [pickConsoleFor] set -> choosing the console of an IGDB game.
 * [sheetFor] set -> the sheet of that game opens.
 */
data class AddGameUiState(
    val query: String = "",
    val catalogue: List<ApiGame> = emptyList(),
    val igdb: List<IgdbSearchGame> = emptyList(),
    val searching: Boolean = false,
    val pickConsoleFor: IgdbSearchGame? = null,
    val sheetFor: ApiGame? = null,
    val errorRes: Int? = null,
    val doneRes: Int? = null,
)
