/*
 * Serializable wrapper for an ApiExchange list, which is empty when the field is missing.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ExchangesResponse(
    val exchanges: List<ApiExchange> = emptyList(),
)
