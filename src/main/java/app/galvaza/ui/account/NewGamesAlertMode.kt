package app.galvaza.ui.account

import androidx.annotation.StringRes

import app.galvaza.R

/**
 * How often the user is notified about new games. [apiValue] is the value
 * the API uses for the mode.
 */
enum class NewGamesAlertMode(
    val apiValue: String,
    @StringRes val title: Int,
    @StringRes val text: Int,
) {
    /**
     * apiValue strings must match the API exactly. of() compares them case-sensitively, so a
     * change here turns stored values into the fallback.
     */
    ALL_DIGEST("allDigest", R.string.new_games_alerts_all_digest, R.string.new_games_alerts_all_digest_text),
    WISHLIST_DIGEST("wishlistDigest", R.string.new_games_alerts_wishlist_digest, R.string.new_games_alerts_wishlist_digest_text),
    WISHLIST_IMMEDIATE("wishlistImmediate", R.string.new_games_alerts_wishlist_immediate, R.string.new_games_alerts_wishlist_immediate_text),
    OFF("off", R.string.new_games_alerts_off, R.string.new_games_alerts_off_text);

    companion object {
        /** Unknown or missing values fall back to [WISHLIST_IMMEDIATE]. */
        fun of(apiValue: String?): NewGamesAlertMode =
            entries.firstOrNull { it.apiValue == apiValue } ?: WISHLIST_IMMEDIATE
    }
}
