/*
 * Wraps a single token string so it can be serialized.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class DeviceToken(val token: String)
