package app.galvaza.api

/**
 * apiValue is the lowercase string used on the wire, not the constant's name.
 */
enum class GameStatus(val apiValue: String) {
    WISHLISTED("wishlisted"),
    SHARED("shared"),
    OWNED("owned");

    companion object {
        /** Returns the status whose [apiValue] matches [value], or null if none does. */
        fun fromApi(value: String): GameStatus? =
            entries.firstOrNull { it.apiValue == value }
    }
}
