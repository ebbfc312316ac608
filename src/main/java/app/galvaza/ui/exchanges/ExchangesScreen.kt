package app.galvaza.ui.exchanges

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import app.galvaza.R
import app.galvaza.ui.EmptyState
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.failureColor
import app.galvaza.ui.s
import java.text.NumberFormat
import java.util.Currency

/**
 * Top-level vals give one lambda instance for the app's lifetime, so passing them as parameters
 * never hands Compose a new value.
 */
private val exchangesTitle: @Composable () -> Unit = {
    Text(
        s(R.string.exchanges_title),
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Receiver types fix which slot each lambda fits: BoxScope for box content, LazyItemScope for a
 * lazy list item, RowScope for button content.
 */
private val badgeIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        Icons.Filled.Email,
        contentDescription = s(R.string.chats_title),
    )
}

private val emptyInboxItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_inbox_title),
        message = s(R.string.exchanges_empty_inbox_message),
    )
}

private val incomingHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(text = s(R.string.exchanges_incoming))
}

private val proposedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(text = s(R.string.exchanges_proposed_by_you))
}

private val emptyAcceptedItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_accepted_title),
        message = s(R.string.exchanges_empty_accepted_message),
    )
}

private val emptyCompletedItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = s(R.string.exchanges_empty_completed_title),
        message = s(R.string.exchanges_empty_completed_message),
    )
}

/**
 * Only the OK label is drawn in failureColor; the cancel and show-anyway labels keep the default
 * color.
 */
private val okButtonText: @Composable RowScope.() -> Unit = {
    Text(
        s(R.string.common_ok),
        color = failureColor,
    )
}

private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(s(R.string.common_cancel))
}

private val showAnywayText: @Composable RowScope.() -> Unit = {
    Text(s(R.string.exchanges_show_anyway))
}

/**
 * Formats in the device's default locale with no fraction digits, so amounts are whole units. A
 * blank or null code gives the bare number, e.g. 15 becomes "15". An unrecognised code makes
 * Currency.getInstance throw, so the result falls back to "15 " followed by the code as given.
 */
fun formatMoney(amount: Int, currencyCode: String?): String {
    // The currency symbol comes from the default locale unless a code is supplied.
    val format = NumberFormat.getCurrencyInstance().apply { maximumFractionDigits = 0 }
    if (!currencyCode.isNullOrBlank()) {
        return runCatching {
            format.currency = Currency.getInstance(currencyCode)
            format.format(amount)
        }.getOrDefault("$amount $currencyCode")
    }
    return amount.toString()
}
