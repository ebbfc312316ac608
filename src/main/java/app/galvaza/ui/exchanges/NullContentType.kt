/*
 * A content type function that returns null for every exchange and ignores its argument.
 */
package app.galvaza.ui.exchanges

import app.galvaza.api.ApiExchange

private fun nullContentType(@Suppress("UNUSED_PARAMETER") exchange: ApiExchange): Any? = null
