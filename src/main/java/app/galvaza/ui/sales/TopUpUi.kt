/*
 * Builds the Compose screens for an optional cash top-up on a trade. TopUpButton shows the current
 * top-up, or a prompt when there is none, tinted by which side pays. TopUpSheet displays a
 * TopUpDraft: both games with their listed prices, a suggested difference, a switch, a payer
 * choice and an amount field. The sheet keeps no draft state of its own; each edit, and closing,
 * goes out through the on* callbacks for the caller to apply. While `incomplete` is true the sheet
 * cannot be swiped away or dismissed, and its accept button is disabled.
 */
package app.galvaza.ui.sales

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galvaza.R
import app.galvaza.ui.exchanges.formatMoney
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.successColor
import app.galvaza.ui.sunkBackground
import app.galvaza.ui.PrimaryButton

/** Tint of a top-up paid by the proposer. */
private val PaysColor = Color(0xFFC25E00)

@Composable
fun TopUpButton(up: TopUp?, enabled: Boolean, onClick: () -> Unit) {
    // The null case is checked first, so `up.proposerPays` can be read below it. No top-up gives
    // softText, a top-up the proposer pays gives PaysColor, and any other top-up gives
    // successColor.
    val tint = when {
        up == null -> softText
        up.proposerPays -> PaysColor
        else -> successColor
    }
    // The visible label shows only "+" and the formatted amount, with no sign of direction. The
    // title string is shown when there is no top-up.
    val label = if (up != null) "+${formatMoney(up.amount, up.currencyCode)}"
                else s(R.string.topup_title)
    // The spoken description adds the direction the label leaves out: proposerPays selects the
    // "from you" string, otherwise the "to you" string, each filled with the same formatted
    // amount.
    val a11y = if (up != null) {
        val key = if (up.proposerPays) R.string.exchanges_topup_from_you
                  else R.string.exchanges_topup_to_you
        s(key, formatMoney(up.amount, up.currencyCode))
    } else s(R.string.topup_title)
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.semantics { contentDescription = a11y },
        enabled = enabled
    ) {
        // When disabled, the icon and the text both use faded softText whatever the tint, so a
        // disabled button does not show who pays. The icon's description is null because the
        // button's semantics already carry a11y.
        Icon(painterResource(R.drawable.ic_payments), null, modifier = Modifier.size(18.dp),
            tint = if (enabled) tint else softText.copy(alpha = 0.4f))
        Spacer(Modifier.size(8.dp))
        Text(label, color = if (enabled) tint else softText.copy(alpha = 0.4f),
            fontWeight = if (up != null) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** Sheet for setting up a top-up for the current trade. It can't be
 * dismissed while the draft is incomplete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopUpSheet(
    draft: TopUpDraft,
    myGameTitle: String,
    theirGameTitle: String,
    theirName: String?,
    myListed: Listed?,
    theirListed: Listed?,
    currencyCode: String?,
    incomplete: Boolean,
    onOn: (Boolean) -> Unit,
    onPayer: (String) -> Unit,
    onAmount: (String) -> Unit,
    onClose: () -> Unit
) {
    // `confirmValueChange` is only set once at rememberModalBottomSheetState
    // time -- reading `incomplete` directly there would capture the stale
    // first-composition value.
    val incompleteNow by rememberUpdatedState(incomplete)
    // skipPartiallyExpanded makes the sheet open only fully. The veto allows every target except
    // Hidden, and it allows Hidden only once incompleteNow is false, so a swipe down on an
    // incomplete draft snaps back.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { target ->
            // Only hiding is blocked while the draft is incomplete.
            target != SheetValue.Hidden || !incompleteNow
        }
    )

    // Dismiss requests get the same check as the swipe veto, so while the draft is incomplete they
    // do nothing and onClose is never called.
    ModalBottomSheet(
        onDismissRequest = { if (!incompleteNow) onClose() },
        sheetState = sheetState
    ) {
        // Scrolling keeps the accept button reachable when the payer row and the amount field are
        // shown, or when the keyboard takes up space.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(s(R.string.topup_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Both games with their listed prices and the suggested difference.
            Column(
                Modifier.fillMaxWidth().background(sunkBackground, RoundedCornerShape(12.dp))
            ) {
                PriceRow(s(R.string.topup_your_game), myGameTitle, myListed)
                HorizontalDivider(Modifier.padding(start = 14.dp))
                PriceRow(
                    theirName?.let { s(R.string.topup_their_game_named, it) } ?: s(R.string.topup_their_game),
                    theirGameTitle, theirListed
                )
                // Only an Amount suggestion adds the "difference" row with its amount. Equal adds
                // a short note instead. Unknown adds nothing, so the box ends after the second
                // price row.
                when (val suggestion = draft.suggestion) {
                    is TopUpSuggestion.Amount -> {
                        HorizontalDivider(Modifier.padding(start = 14.dp))
                        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.Top) {
                            Text(s(R.string.topup_difference), Modifier.weight(1f), color = softText)
                            Text(formatMoney(suggestion.topUp.amount, suggestion.topUp.currencyCode),
                                fontWeight = FontWeight.Bold)
                        }
                    }
                    TopUpSuggestion.Equal -> {
                        HorizontalDivider(Modifier.padding(start = 14.dp))
                        Text(s(R.string.topup_equal), Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            color = softText, style = MaterialTheme.typography.bodySmall)
                    }
                    TopUpSuggestion.Unknown -> {}
                }
            }
            Row(
                Modifier.fillMaxWidth().background(sunkBackground, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(s(R.string.topup_add), Modifier.weight(1f), fontWeight = FontWeight.Medium)
                // The switch only reports the new value through onOn; the fields below appear or
                // disappear only when the caller updates draft.on.
                Switch(checked = draft.on, onCheckedChange = onOn)
            }
            if (draft.on) {
                val options = listOf("proposer" to R.string.topup_i_pay, "recipient" to R.string.topup_they_pay)
                val whoPays = s(R.string.topup_who_pays)
                SingleChoiceSegmentedButtonRow(
                    Modifier.fillMaxWidth().semantics {
                        contentDescription = whoPays
                    }
                ) {
                    // itemShape uses each button's index and the count of two, so only the outer
                    // corners of the first and last segments are rounded.
                    options.forEachIndexed { i, (value, labelRes) ->
                        SegmentedButton(
                            selected = draft.payer == value,
                            onClick = { onPayer(value) },
                            shape = SegmentedButtonDefaults.itemShape(i, options.size)
                        ) { Text(s(labelRes)) }
                    }
                }
                // The raw text goes to onAmount unchanged. KeyboardType.Number only picks the
                // keyboard and does not stop other characters being entered, so the caller has to
                // parse and check the amount. The currency suffix is added only when currencyCode
                // is non-null.
                OutlinedTextField(
                    value = draft.amountText, onValueChange = onAmount, modifier = Modifier.fillMaxWidth(),
                    label = { Text(s(R.string.topup_amount)) },
                    placeholder = { Text("0") },
                    suffix = if (currencyCode != null) { { Text(currencyCode, color = softText) } } else null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            Text(s(R.string.topup_settled_in_person), color = softText, style = MaterialTheme.typography.bodySmall)
            // Accepting reuses onClose. It stays disabled while `incomplete` is true, which
            // matches the two close checks above.
            PrimaryButton(s(R.string.topup_accept), onClose, enabled = !incomplete)
        }
    }
}

/**
 * Draws one game as a caption over its title, with the title cut to two lines with an ellipsis.
 * The listed price appears on the right, or the "no price" text when listed is null.
 */
@Composable
private fun PriceRow(caption: String, title: String, listed: Listed?) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(caption, color = softText, style = MaterialTheme.typography.labelSmall)
            Text(title, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (listed != null) Text(formatMoney(listed.amount, listed.currencyCode), fontWeight = FontWeight.SemiBold)
        else Text(s(R.string.topup_no_price), color = softText)
    }
}
