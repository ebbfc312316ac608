/*
 * Pairs a result string with an ApiExchange; the companion holds the two result values the code
 * names.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResponse(
    val result: String,
    val exchange: ApiExchange,
) {
    companion object {
        const val FINALIZED = "finalized"
        const val WAITING = "waiting"
    }
}
