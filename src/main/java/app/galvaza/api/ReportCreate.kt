/*
 * Serializable report body; userId and reason are required, while chatId may be omitted and
 * defaults to null.
 */
package app.galvaza.api

import kotlinx.serialization.Serializable

@Serializable
data class ReportCreate(
    val userId: String,
    val reason: String,
    val chatId: String? = null
)
