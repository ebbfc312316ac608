/*
 * Serializable payload naming an exchange kind, its recipient and the requested game.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be omitted from the input when decoding.
 */
@Serializable
data class ExchangeCreate(
    val kind: String,
    val recipientId: String,
    val requestedGameId: String,
    val offeredGameIds: List<String>? = null,
    val replaceExisting: Boolean? = null,
    val topUp: TopUpBody? = null,
)
