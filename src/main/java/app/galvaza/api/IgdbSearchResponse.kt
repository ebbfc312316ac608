/*
 * Wraps a search response's game list. A missing list deserializes as empty.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class IgdbSearchResponse(
    val games: List<IgdbSearchGame> = emptyList(),
)
