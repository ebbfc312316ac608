/*
 * Serializable chat state; missing revision decodes as null, missing open as true.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ChatRevision(
    val revision: String? = null,
    val open: Boolean = true,
)
