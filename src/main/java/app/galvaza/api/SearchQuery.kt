/*
 * Serializable body with one required string field, q; decoding fails if it is absent.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchQuery(
    val q: String
)
