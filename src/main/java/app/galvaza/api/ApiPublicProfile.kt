package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so a payload may leave out any other field and still
 * decode, getting null, zero, false or an empty collection.
 */
@Serializable
data class ApiPublicProfile(
    val id: String,
    val username: String? = null,
    val displayName: String? = null,
    val consoles: List<String> = emptyList(),
    val city: City? = null,
    val visibleLocation: String? = null,
    val currencyCode: String? = null,
    val successfulExchangesCount: Int = 0,
    val gameIds: Map<String, List<String>> = emptyMap(),
    val shareOffers: Map<String, ShareOffer> = emptyMap(),
    val blockedMe: Boolean = false,
    val blockedByMe: Boolean = false,
    val isFavorite: Boolean = false,
    val askedForGamesForShare: Boolean = false,
) {
    /**
     * Looks up the list under status.apiValue; a status with no entry gives an empty list, not
     * null.
     */
    fun gamesWith(status: GameStatus): List<String> = gameIds[status.apiValue].orEmpty()
    /**
     * Prefers displayName, then username, and gives an empty string when both are null.
     */
    val name: String get() = displayName ?: username ?: ""
}
