/*
 * Renders curated release notes in two places: a full screen listing what
 * WhatsNew.manager.getAllReleases returns, and a bottom sheet for releases handed in by the
 * caller. Both draw each release through ReleaseNotes. ReleaseNotes writes an optional version
 * header, one icon-and-text row per item and an optional closing line about further fixes. The
 * sheet drops the per-release headers when titleVersion yields a version for its title.
 */
package app.galvaza.ui.whatsnew

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galvaza.R
import app.galvaza.data.WhatsNew
import app.galvaza.data.WhatsNewRelease
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.accent
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.softText

/** Every curated release up to the running version, newest first (from Account). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WhatsNewScreen(onBack: () -> Unit) {
    // The content column scrolls vertically, because the list can hold many releases.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.whatsnew_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back)) }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Headers are always on here, since several versions can appear; order follows what
            // getAllReleases returns.
            WhatsNew.manager.getAllReleases().forEach { ReleaseNotes(it, withHeader = true) }
        }
    }
}

/**
 * The releases not yet presented, shown once on resume. The manager has already recorded them
 * seen when it handed them out, so [onDismiss] only closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WhatsNewSheet(releases: List<WhatsNewRelease>, onDismiss: () -> Unit) {
    // A single release of the running version names it in the title; otherwise each release
    // carries its own version header.
    val version = WhatsNewRelease.titleVersion(releases, "1.2.7")
    // skipPartiallyExpanded opens the sheet fully instead of stopping half-way; a swipe or outside
    // tap calls onDismiss, just as the continue button does.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The inner column scrolls on its own, so long notes stay reachable, and the bottom
        // padding keeps the button clear of the sheet's edge.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Falls back to the generic title when titleVersion returns null.
            Text(
                version?.let { s(R.string.whatsnew_title_for_version, it) } ?: s(R.string.whatsnew_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // Headers appear exactly when the title names no version, so a version is never
            // printed twice.
            releases.forEach { ReleaseNotes(it, withHeader = version == null) }
            // Continue has no effect of its own beyond onDismiss, since the releases were recorded
            // as seen when they were handed out.
            PrimaryButton(s(R.string.whatsnew_continue), onClick = onDismiss, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Draws one release; the caller decides whether its version header appears.
 */
@Composable
private fun ReleaseNotes(release: WhatsNewRelease, withHeader: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (withHeader) {
            // The header writes the release's version into a formatted string resource.
            Text(s(R.string.whatsnew_version_header, release.version), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
        release.items.forEach { item ->
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Decorative: the title beside it carries the meaning.
                Icon(painterResource(item.icon), contentDescription = null, tint = accent, modifier = Modifier.size(28.dp))
                Column {
                    // An item's title and text are string resource ids, resolved through s.
                    Text(s(item.title), fontWeight = FontWeight.SemiBold)
                    Text(s(item.text), color = softText, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        // The optional line noting further fixes comes after all item rows.
        if (release.hasMoreFixes) Text(s(R.string.whatsnew_more_fixes), color = softText, style = MaterialTheme.typography.bodySmall)
    }
}
