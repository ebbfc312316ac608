package app.galvaza.data

import app.galvaza.api.ApiGame
import app.galvaza.api.GameStatus
import app.galvaza.model.Console
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Suggests adding a console to the profile after a status change on a game.
 *
 * The [suggested] state holds a console id that the UI should offer to add.
 */
object ConsoleSuggestions {
    /**
     * Cleared with null as soon as a suggestion is confirmed or dismissed, so the prompt is never
     * offered twice.
     */
    private val _suggested = MutableStateFlow<String?>(null)

    /** Console id to suggest adding. Null means no suggestion. */
    val suggested: StateFlow<String?> = _suggested.asStateFlow()

    private val _addFailed = MutableStateFlow<Int?>(null)

    /** Message resource for a failed add, null when there is nothing to show. */
    val addFailed: StateFlow<Int?> = _addFailed.asStateFlow()

    /** Effect of adding a console. */
    var addConsole: suspend (String) -> Unit = { consoleId ->
        Session.update { it.setConsole(consoleId, true) }
    }

    /**
     * A suggestion is made when the status isn't wishlisted, the game has a
     * known console that isn't on the profile, and none of the profile's
     * consoles could already play the game.
     */
    fun shouldSuggest(
        game: ApiGame,
        status: GameStatus,
        consoles: List<String>,
    ): Boolean {
        // Checks run cheapest first. A platform id that Console.of does not recognise is never
        // suggested.
        if (status == GameStatus.WISHLISTED) return false
        if (game.platformId.isBlank()) return false
        if (Console.of(game.platformId) == null) return false
        if (game.platformId in consoles) return false
        if (Console.canPlay(game.igdbId, game.platformId, consoles)) return false
        return true
    }

    /** Call after every status change; sets the suggestion when one applies. */
    fun afterStatusChange(
        game: ApiGame,
        status: GameStatus,
        consoles: List<String>,
    ) {
        if (!shouldSuggest(game, status, consoles)) return
        _suggested.value = game.platformId
    }

    /** Close the prompt with "No". */
    fun dismiss() {
        _suggested.value = null
    }

    /** Add the suggested console to the profile and close. */
    suspend fun confirm() {
        val consoleId = _suggested.value ?: return
        // The suggestion is cleared before the add runs, so a failed add never re-offers the
        // prompt.
        _suggested.value = null
        try {
            addConsole(consoleId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _addFailed.value = e.messageRes()
        }
    }

    /**
     * Call once the failure message has been shown, so that it appears only once.
     */
    fun failureShown() {
        _addFailed.value = null
    }
}
