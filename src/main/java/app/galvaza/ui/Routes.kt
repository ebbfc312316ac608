/*
 * Holds navigation route patterns, where braces mark arguments, and builder functions that fill
 * those arguments to give concrete routes; for example, chat("42") gives "chat/42", which matches
 * CHAT.
 */
package app.galvaza.ui

object Routes {
    const val NEW_GAMES = "newGames"
    const val NEARBY = "nearby"
    const val EXCHANGES = "exchanges"
    const val CHATS = "chats"
    const val ACCOUNT = "account"
    const val CHAT = "chat/{exchangeId}"
    /**
     * askFavourite is a query argument, so user() can leave it out while scannedUser() sets it.
     */
    const val USER = "user/{userId}?askFavourite={askFavourite}"
    const val LIBRARY = "library"
    const val PROFILE_CODE = "profileCode"
    const val WHATS_NEW = "whatsNew"
    const val ADD_GAME = "addGame"
    const val APP_ICON = "appIcon"
    const val OWNERS = "owners/{gameId}"
    const val PROPOSE = "propose/{userId}/{gameId}"
    const val HOW_TO_USE = "howToUse"
    const val NEW_GAMES_ALERTS = "newGamesAlerts"
    const val BUY = "buy/{userId}/{gameId}?nothingToOffer={nothingToOffer}"

    fun chat(exchangeId: String) = "chat/$exchangeId"
    /**
     * The Boolean is written as "true" or "false" in the query string.
     */
    fun buy(userId: String, gameId: String, nothingToOffer: Boolean) =
        "buy/$userId/$gameId?nothingToOffer=$nothingToOffer"
    fun user(userId: String) = "user/$userId"
    fun scannedUser(userId: String, askFavourite: Boolean) =
        "user/$userId?askFavourite=$askFavourite"
    fun owners(gameId: String) = "owners/$gameId"
    fun propose(userId: String, gameId: String) = "propose/$userId/$gameId"
}
