/*
 * Serializable list of asker names; an absent field decodes as an empty list.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ShareAsksResponse(val askerNames: List<String> = emptyList())
