/*
 * Renders the price parts of an offer's terms in Compose: a read-only price label, a list of three
 * offer types to pick from, and a dialog for entering a sale price. The composables share no
 * state. Each reports choices through its callbacks, so the caller holds the offer and decides
 * when the dialog is shown. TermsChoices emits the type strings "shareOnly", "shareOrSell" and
 * "sellOnly", and PriceDialog picks its title by matching "shareOrSell", so both must use the same
 * strings.
 */
package app.galvaza.ui.sales

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.api.ShareOffer
import app.galvaza.ui.accent
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.sunkBackground
import app.galvaza.ui.exchanges.formatMoney

/** A compact price tag, with an "or exchange" note when the offer also allows an exchange. */
@Composable
fun PricePill(tag: PriceTag) {
    // Formatted once, then used either as the whole label or inserted into the "or exchange"
    // string.
    val price = formatMoney(tag.amount, tag.currencyCode)
    // RoundedCornerShape(50) is a percentage, so both ends are fully rounded. With one line and an
    // ellipsis, a long amount is cut off rather than making the pill taller.
    Text(
        text = if (tag.orExchange) s(R.string.price_or_exchange, price) else price,
        modifier = Modifier
            .background(sunkBackground, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * The three-way switch for an offer's terms: exchange only / share or sell / sell only.
 * [onChoose] receives the chosen offer type.
 */
@Composable
fun TermsChoices(current: ShareOffer?, currencyCode: String?, onChoose: (String) -> Unit) {
    Column(Modifier.padding(top = 12.dp)) {
        // The list order sets the on-screen order of the rows. The first string of each pair is
        // the value passed to onChoose.
        for ((type, labelRes) in listOf(
            "shareOnly" to R.string.price_exchange_only,
            "shareOrSell" to R.string.price_share_or_sell,
            "sellOnly" to R.string.price_sell_only,
        )) {
            // Only a row whose type string equals the offer's current type is drawn as chosen, in
            // bold and with a check.
            val chosen = current.type == type
            // The whole row is clickable. Tapping the row that is already chosen calls onChoose
            // again with the same type.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onChoose(type) }
                    .padding(vertical = 12.dp),
            ) {
                // The exchange-only row gets the swap icon, and both selling rows get the sell
                // icon.
                val isExchangeOnly = type == "shareOnly"
                Icon(
                    painterResource(if (isExchangeOnly) R.drawable.ic_swap else R.drawable.ic_sell),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = softText,
                )
                Spacer(Modifier.size(12.dp))
                Text(
                    s(labelRes),
                    modifier = Modifier.weight(1f),
                    fontWeight = if (chosen) FontWeight.SemiBold else FontWeight.Normal,
                )
                // The price shows only on the chosen row, only for the two selling types, and only
                // when salePrice is non-null. For example, a chosen "sellOnly" row with no
                // salePrice shows just the check.
                if (chosen && !isExchangeOnly) {
                    current.salePrice?.let { price ->
                        Text(
                            formatMoney(price, currencyCode),
                            color = softText,
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    }
                }
                if (chosen) Icon(Icons.Filled.Check, contentDescription = null, tint = accent)
            }
            // A divider follows every row, including the last.
            HorizontalDivider()
        }
    }
}

/** Sets the sale price; the save button stays disabled until the text parses as an amount. */
@Composable
fun PriceDialog(target: String, prefill: Int?, onSave: (Int) -> Unit, onDismiss: () -> Unit) {
    // rememberSaveable keeps the typed text across configuration changes. prefill is read only on
    // first composition: null gives an empty field, and 25 gives "25". Each edit is passed, with
    // the previous text, through normalizedAmountText before it is stored.
    var text by rememberSaveable { mutableStateOf(prefill?.toString().orEmpty()) }
    // The amount is recomputed from the current text on every recomposition. Null disables Save,
    // so onSave only ever receives a parsed value.
    val amount = parseAmount(text)
    // The dialog never closes itself. The caller must stop composing it after onSave or onDismiss,
    // and back or an outside tap also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                s(
                    if (target == "shareOrSell") R.string.price_set_price_and_exchange
                    else R.string.price_set_price
                )
            )
        },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = normalizedAmountText(it, text) },
                label = { Text(s(R.string.price_field)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        },
        confirmButton = {
            TextButton(onClick = { amount?.let(onSave) }, enabled = amount != null) {
                Text(s(R.string.common_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(s(R.string.common_cancel)) } },
    )
}
