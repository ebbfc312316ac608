/*
 * Serializable holder of three id lists, each defaulting to empty when missing from decoded input.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ExchangeIds(
    val pending: List<String> = emptyList(),
    val accepted: List<String> = emptyList(),
    val completed: List<String> = emptyList(),
)
