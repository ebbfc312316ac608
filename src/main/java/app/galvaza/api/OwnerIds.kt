/*
 * Serializable wrapper holding a required list of owner identifier strings, possibly empty.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class OwnerIds(val ownerIds: List<String>)
