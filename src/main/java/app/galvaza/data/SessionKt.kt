@file:JvmName("SessionKt")

package app.galvaza.data

import androidx.annotation.StringRes
import app.galvaza.R
import app.galvaza.api.ApiError
import app.galvaza.auth.AuthError

/**
 * Maps an error to a localized string resource. Server error codes with their own copy map to it;
 * everything else falls back to [R.string.error_generic] rather than surfacing a raw code.
 */
@StringRes
fun Throwable.messageRes(): Int =
    when (this) {
        is AuthError -> messageRes
        is ApiError.Server -> when (code) {
            "account_banned" -> R.string.error_account_suspended
            "recent_login_required" -> R.string.error_requires_recent_login
            "app_update_required" -> R.string.update_required_message
            "rate_limited" -> R.string.error_igdb_rate_limited
            "igdb_unavailable" -> R.string.error_igdb_unavailable

            "blocked" -> R.string.error_user_blocked
            "game_not_shared" -> R.string.error_game_no_longer_available
            "currency_required" -> R.string.price_needs_location
            "game_not_for_sale" -> R.string.buy_not_for_sale

            "game_already_owned" -> R.string.error_game_already_owned
            "already_sharing" -> R.string.error_already_sharing
            "game_not_for_exchange" -> R.string.error_game_no_longer_available
            "exchange_pending_for_game" -> R.string.error_pending_offer_for_game
            "exchange_duplicate" -> R.string.error_exchange_duplicate
            "exchange_not_counterable" -> R.string.error_exchange_already_resolved
            "exchange_already_resolved" -> R.string.error_exchange_already_resolved
            "exchange_already_countered" -> R.string.error_exchange_already_resolved

            "username_invalid" -> R.string.error_username_malformed
            "username_reserved" -> R.string.error_username_not_available
            "username_taken" -> R.string.error_username_taken
            "display_name_invalid" -> R.string.error_display_name_invalid
            "display_name_reserved" -> R.string.error_username_not_available
            "email_taken" -> R.string.error_email_in_use
            else -> R.string.error_generic
        }
        is ApiError.Network -> R.string.error_network
        is ApiError.NotSignedIn -> R.string.error_not_signed_in
        else -> R.string.error_generic
    }

/**
 * The time zone ID to send: [current] only when it isn't blank and differs from the [stored]
 * value; otherwise `null`, so an unchanged value isn't re-sent.
 */
fun timeZoneToSend(stored: String?, current: String): String? =
    current.takeIf { it.isNotBlank() && it != stored }

/**
 * True only for Ready, NeedsProfile and Failed; every other AppState returns false.
 */
fun endsSession(state: AppState): Boolean =
    state is AppState.Ready || state is AppState.NeedsProfile || state is AppState.Failed
