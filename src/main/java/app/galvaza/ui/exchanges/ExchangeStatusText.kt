/*
 * Shows a bold label for a finished exchange, styled as success for completed and as soft text
 * otherwise.
 */
package app.galvaza.ui.exchanges

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.successColor

@Composable
internal fun ExchangeStatusText(exchange: ApiExchange) {
    // Any status string other than exactly "completed", including unknown ones, shows the
    // cancelled text.
    Text(
        s(if (exchange.status == "completed") R.string.exchanges_status_completed else R.string.exchanges_status_cancelled),
        color = if (exchange.status == "completed") successColor else softText,
        fontWeight = FontWeight.SemiBold,
    )
}
