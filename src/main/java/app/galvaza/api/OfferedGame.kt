/*
 * Serializable wrapper carrying one offered game identifier as a required string field.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class OfferedGame(val offeredGameId: String)
