package app.galvaza.api

import kotlinx.serialization.Serializable

// User profile as returned by the API; every field but the id is optional.
@Serializable
data class ApiProfile(
    val id: String,
    val email: String? = null,
    val username: String? = null,
    val displayName: String? = null,
    val consoles: List<String> = emptyList(),
    val city: City? = null,
    val visibleLocation: String? = null,
    val currencyCode: String? = null,
    val successfulExchangesCount: Int = 0,
    val publicProfile: Boolean = false,
    val publicWishlist: Boolean = false,
    val publicPageUrl: String? = null,
    val newGamesAlerts: String? = null,
    val timeZone: String? = null,
    val profileLinkUrl: String? = null,
    // Game ids per status, keyed by GameStatus.apiValue.
    val gameIds: Map<String, List<String>> = emptyMap(),
    val shareOffers: Map<String, ShareOffer> = emptyMap(),
    val favoriteUserIds: List<String> = emptyList(),
    val blockedUserIds: List<String> = emptyList(),
    val exchangeIds: ExchangeIds = ExchangeIds(),
    val exchangesRevision: String? = null,
) {
    /**
     * A status with no key in gameIds yields an empty list rather than null.
     */
    fun gamesWith(status: GameStatus): List<String> = gameIds[status.apiValue] ?: emptyList()

    /**
     * If an id appears under several statuses, the first one in GameStatus.entries order wins;
     * null when the id appears under none.
     */
    fun statusOf(gameId: String): GameStatus? =
        GameStatus.entries.firstOrNull { gameId in gamesWith(it) }

    /**
     * Only null falls through: a blank displayName is still used, and with neither name set the
     * result is an empty string.
     */
    val name: String get() = displayName ?: username ?: ""

    // A profile is complete once it has a non-blank username, a city and at least one console.
    val isComplete: Boolean
        get() = !username.isNullOrBlank() && city != null && consoles.isNotEmpty()
}
