package app.galvaza.ui.exchanges

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.galvaza.R
import app.galvaza.api.ApiExchange
import app.galvaza.ui.failureColor
import app.galvaza.ui.s

/** Cancel button label; wording depends on whether the exchange is a purchase. */
@Composable
internal fun RowScope.CancelLabel(exchange: ApiExchange) {
    // Drawn in failureColor whichever wording is picked; the RowScope receiver lets it sit
    // directly inside a row's content.
    Text(
        text = s(
            if (exchange.isPurchase) R.string.exchanges_cancel_purchase
            else R.string.exchanges_cancel_exchange,
        ),
        color = failureColor,
    )
}
