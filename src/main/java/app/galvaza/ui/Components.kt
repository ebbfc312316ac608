package app.galvaza.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.model.Console

/** The main action of a screen; [busy] shows a spinner and blocks a second tap. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, busy: Boolean = false) {
    Button(onClick, modifier, enabled = enabled && !busy) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text(text)
    }
}

@Composable
fun ColorButton(text: String, color: Color, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    Button(onClick, modifier, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = color)) { Text(text) }
}

/**
 * A centred title and message, with an optional action, for empty lists and failures. It takes
 * vertical drags (and consumes none of them), so a pull-to-refresh around it starts; unlike
 * verticalScroll, that also works as an item of a lazy list.
 */
@Composable
fun EmptyState(title: String? = null, message: String? = null, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Column(
        Modifier.fillMaxSize().scrollable(rememberScrollableState { 0f }, Orientation.Vertical).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        title?.let { Text(it, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium) }
        message?.let { Text(it, color = softText, textAlign = TextAlign.Center) }
        if (actionLabel != null && onAction != null) TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

@Composable
fun Loading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
fun SectionHeader(text: String) {
    Text(
        text,
        Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        color = softText,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * A game: its name and, under it, [meta] or else its console and year; [trailing] at the end.
 * Without [onClick] it is a plain row.
 */
@Composable
fun GameRow(game: ApiGame, onClick: (() -> Unit)? = null, meta: String? = null, trailing: @Composable () -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(44.dp).background(sunkBackground, RoundedCornerShape(8.dp)))
        Column(Modifier.weight(1f)) {
            Text(game.name, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
            Text(
                meta ?: listOfNotNull(Console.shortName(game.platformId), displayYear(game.releaseYear)).joinToString(" · "),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        trailing()
    }
}

/** The wishlist bookmark of a game; filled while [marked]. */
@Composable
fun WishlistMark(marked: Boolean, onToggle: () -> Unit) {
    IconToggleButton(checked = marked, onCheckedChange = { onToggle() }) {
        Icon(
            painterResource(if (marked) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border),
            contentDescription = s(R.string.status_wishlisted),
            tint = if (marked) wishlistColor else softText,
        )
    }
}

/** Tabs whose titles carry a count, in the tab's colour when it has one. */
@Composable
fun CountTabs(tabs: List<CountTab>, selected: Int, onSelect: (Int) -> Unit) {
    PrimaryTabRow(selectedTabIndex = selected, containerColor = barBackground) {
        tabs.forEachIndexed { index, tab ->
            Tab(selected = index == selected, onClick = { onSelect(index) }, text = {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tab.title, maxLines = 1)
                    tab.count?.let { Text(it.toString(), color = tab.color ?: softText, fontWeight = FontWeight.Bold) }
                }
            })
        }
    }
}

/** The release year to show, or null when there is none. */
fun displayYear(year: String?): String? = year?.trim()?.takeIf { it.isNotEmpty() }
