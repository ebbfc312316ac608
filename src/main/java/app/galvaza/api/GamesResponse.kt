/*
 * Wraps a serializable list of ApiGame entries.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

/**
 * An absent games field decodes as an empty list.
 */
@Serializable
data class GamesResponse(
    val games: List<ApiGame> = emptyList(),
)
