/*
 * Serializable body carrying a share type and an optional price.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ShareOfferBody(val shareType: String, val price: Int? = null)
