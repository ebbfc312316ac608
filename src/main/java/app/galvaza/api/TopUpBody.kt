package app.galvaza.api

import kotlinx.serialization.Serializable

/** Top-up request body: the coin `amount` and the `payer` funding it. */
@Serializable
data class TopUpBody(val amount: Int, val payer: String)
