/*
 * Turns a push data map into a localized title and body. The English keys in alertTitleLocKey and
 * alertLocKey are looked up in templates, and the resulting string resources are formatted with
 * the JSON-array arguments from alertLocArgs. When a key is unknown, the raw alertTitle and
 * alertBody are used instead. If both title and body end up empty, a fixed title chosen by push
 * type is the last fallback. The messaging service passes the resulting pair to
 * Notifications.show, or drops the push when render returns null.
 */
package app.galvaza.push

import android.content.Context
import app.galvaza.R
import app.galvaza.api.ApiClient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Renders data-only pushes from localized string resources. [templates] maps
 * the English key sent as `alertLocKey` / `alertTitleLocKey` to a string
 * resource; the format args (`alertLocArgs`) are positional.
 */
object PushText {
    // Number of "" fillers appended to the args so no format runs short.
    private const val MAX_ARGS = 8

    /**
     * Keys are compared verbatim against the pushed text, placeholders included, so any wording
     * change on the sending side misses the map and render falls back to the raw alertTitle or
     * alertBody. Some title resources here are shared with typeTitles.
     */
    val templates: Map<String, Int> = mapOf(
        "New exchange request" to R.string.push_new_exchange_title,
        "New purchase request" to R.string.push_new_purchase_title,
        "Your purchase request was accepted" to R.string.push_purchase_accepted_title,
        "Your exchange was accepted" to R.string.push_exchange_accepted_title,
        "Your counter-offer was accepted" to R.string.push_counter_accepted_title,
        "Counter-offer" to R.string.push_counter_title,
        "Purchase completed" to R.string.push_purchase_completed_title,
        "Exchange completed" to R.string.push_exchange_completed_title,
        "Purchase confirmation" to R.string.push_purchase_confirmation_title,
        "Exchange confirmation" to R.string.push_exchange_confirmation_title,
        "A wishlisted game is nearby" to R.string.push_wishlisted_nearby_title,
        "New games near you" to R.string.push_new_games_title,
        "Games for share" to R.string.push_share_ask_title,
        "%1$@ offered you %2$@ games for %3$@" to R.string.push_offered_games,
        "%1$@ wants to buy %2$@ for %3$@" to R.string.push_wants_to_buy,
        "%1$@ offers %2$@ for %3$@" to R.string.push_offers,
        "%1$@ offers %2$@ + %3$@ for %4$@" to R.string.push_offers_plus,
        "%1$@ offers %2$@ for %3$@ and asks %4$@ from you" to R.string.push_offers_asks,
        "%1$@ accepted your request to buy %2$@" to R.string.push_accepted_buy,
        "%1$@ accepted your offer of %2$@ for %3$@" to R.string.push_accepted_offer,
        "%1$@ accepted your offer of %2$@ + %3$@ for %4$@" to R.string.push_accepted_offer_plus,
        "%1$@ accepted your offer of %2$@ for %3$@ and %4$@ from them" to
            R.string.push_accepted_offer_from_them,
        "%1$@ agreed to trade %2$@ for your %3$@" to R.string.push_agreed,
        "%1$@ agreed to trade %2$@ + %3$@ for your %4$@" to R.string.push_agreed_plus,
        "%1$@ agreed to trade %2$@ for your %3$@ and %4$@ from you" to R.string.push_agreed_from_you,
        "%1$@ asks for %2$@ instead of %3$@" to R.string.push_asks_instead,
        "%1$@ asks for %2$@ + %3$@ instead of %4$@" to R.string.push_asks_instead_plus,
        "%1$@ asks for %2$@ instead of %3$@ and adds %4$@" to R.string.push_asks_instead_adds,
        "%1$@ confirms the purchase happened — it's now complete" to R.string.push_purchase_complete,
        "%1$@ confirms the exchange happened — it's now complete" to R.string.push_exchange_complete,
        "%1$@ confirms the purchase happened. Confirm your side too to complete it" to
            R.string.push_purchase_confirm_too,
        "%1$@ confirms the exchange happened. Confirm your side too to complete it" to
            R.string.push_exchange_confirm_too,
        "%1$@ is now available in your city" to R.string.push_available_in_city,
        "%1$@, %2$@ and %3$@ more" to R.string.push_games_and_more,
        "%1$@ asks you to put up games for share" to R.string.push_share_ask,
        "%1$@ and %2$@ more ask you to put up games for share" to R.string.push_share_ask_many,
    )

    /** Static titles per push type, for pushes without title or body. */
    val typeTitles: Map<String, Int> = mapOf(
        "newExchange" to R.string.push_new_exchange_title,
        "exchangeAccepted" to R.string.push_exchange_accepted_title,
        "exchangeCountered" to R.string.push_counter_title,
        "exchangeConfirmedSuccess" to R.string.push_exchange_confirmation_title,
        "wishlistedGameAvailable" to R.string.push_wishlisted_nearby_title,
        "newGamesDigest" to R.string.push_new_games_title,
        "shareAsk" to R.string.push_share_ask_title,
        "newMessage" to R.string.chats_title,
    )

    /** Appends MAX_ARGS "" fillers to `alertLocArgs`, per above. */
    fun padded(args: List<String>): Array<String> =
        (args + List(MAX_ARGS) { "" }).toTypedArray()

    /**
     * Title+body pair for a wire data map, or null when there is nothing to
     * show (bodyless types still render via [typeTitles]).
     */
    fun render(context: Context, data: Map<String, String>): Pair<String, String>? {
        // Arguments arrive as a JSON array string. Absent or malformed JSON yields an empty list,
        // so a body template then formats with only the "" fillers.
        val args = data["alertLocArgs"]?.let {
            runCatching { ApiClient.json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull()
        } ?: emptyList()
        // Title resources are fetched without format arguments, so any placeholders in them would
        // appear as written. An unmapped or missing key falls back to alertTitle, then to empty.
        val title = (data["alertTitleLocKey"]?.let { templates[it] }?.let { context.getString(it) }
            ?: data["alertTitle"]).orEmpty()
        // Padding means a four-placeholder template given three args prints the fourth as empty
        // instead of throwing, and surplus args are ignored. If formatting still throws,
        // runCatching drops to alertBody.
        val body = (data["alertLocKey"]?.let { templates[it] }
            ?.let { runCatching { context.getString(it, *padded(args)) }.getOrNull() }
            ?: data["alertBody"]).orEmpty()
        // Either part alone is enough, so an empty title with body text returns ("", body).
        if (title.isNotEmpty() || body.isNotEmpty()) return title to body
        // This is the last resort for pushes with no usable text. A newMessage push with nothing
        // else yields the chats_title text with an empty body. An unknown or missing type returns
        // null, and the service posts nothing.
        val typeTitle = data["type"]?.let { typeTitles[it] }?.let { context.getString(it) }
        return typeTitle?.let { it to "" }
    }
}
