/*
 * Builds a static Compose help screen from a fixed list of sections, each holding a title, an
 * icon, an optional header color and an ordered list of parts. HowToUseScreen lays the sections
 * out as cards in a scrolling column below an intro line. SectionCard picks a layout for each part
 * kind and sends body text through bold, which renders text between paired `**` markers in
 * semibold. painter turns either kind of icon reference into a Painter, so vector icons and
 * drawable resources are drawn the same way. The only state kept is the column's scroll position.
 */
package app.galvaza.ui.howto

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.api.ApiClient
import app.galvaza.ui.accent
import app.galvaza.ui.barColors
import app.galvaza.ui.libraryColor
import app.galvaza.ui.s
import app.galvaza.ui.shareColor
import app.galvaza.ui.sunkBackground
import app.galvaza.ui.wishlistColor

// iOS system palette.
private val IosGray = Color(0xFF8E8E93)
private val IosPurple = Color(0xFFAF52DE)
private val IosGreen = Color(0xFF34C759)
private val IosYellow = Color(0xFFFFCC00)
private val IosPink = Color(0xFFFF2D55)
private val IosCyan = Color(0xFF32ADE6)
private val IosIndigo = Color(0xFF5856D6)
private val IosBlue = Color(0xFF007AFF)

/**
 * List order is display order. The first section passes a null color, so SectionCard falls back to
 * onSurface for its header. The exchange-propose paragraph carries ApiClient.MAX_OFFERED_GAMES as
 * a format argument, which SectionCard forwards with the string id.
 */
private val sections =
    listOf(
        Section(
            R.string.howto_tabs_title,
            IconRef.Res(R.drawable.ic_dashboard),
            null,
            listOf(
                Part.Tab(IconRef.Vector(Icons.Filled.Home), R.string.howto_tab_library),
                Part.Tab(IconRef.Res(R.drawable.ic_swap), R.string.howto_tab_exchanges),
                Part.Tab(IconRef.Vector(Icons.Filled.LocationOn), R.string.howto_tab_nearby),
            ),
        ),
        Section(
            R.string.howto_search_title,
            IconRef.Vector(Icons.Filled.Search),
            IosGray,
            listOf(Part.Paragraph(R.string.howto_search_text)),
        ),
        Section(
            R.string.howto_collection_title,
            IconRef.Res(R.drawable.ic_library_books),
            libraryColor,
            listOf(
                Part.Sub(
                    R.string.howto_shared_title,
                    R.string.howto_shared_text,
                    IconRef.Res(R.drawable.ic_sync),
                    shareColor,
                ),
                Part.Sub(
                    R.string.howto_wishlisted_title,
                    R.string.howto_wishlisted_text,
                    IconRef.Res(R.drawable.ic_bookmark),
                    wishlistColor,
                ),
                Part.Sub(
                    R.string.howto_owned_title,
                    R.string.howto_owned_text,
                    IconRef.Res(R.drawable.ic_library_books),
                    libraryColor,
                ),
                Part.Paragraph(R.string.howto_move_text),
            ),
        ),
        Section(
            R.string.howto_exchange_title,
            IconRef.Res(R.drawable.ic_swap_vert),
            IosPurple,
            listOf(
                Part.Paragraph(R.string.howto_exchange_propose, listOf(ApiClient.MAX_OFFERED_GAMES)),
                Part.Paragraph(R.string.howto_exchange_approve),
                Part.Paragraph(R.string.howto_exchange_finish),
            ),
        ),
        Section(
            R.string.howto_safety_title,
            IconRef.Res(R.drawable.ic_verified_user),
            IosGreen,
            listOf(Part.Paragraph(R.string.howto_safety_text)),
        ),
        Section(
            R.string.howto_ask_title,
            IconRef.Res(R.drawable.ic_pan_tool),
            IosYellow,
            listOf(Part.Paragraph(R.string.howto_ask_text)),
        ),
        Section(
            R.string.howto_new_games_title,
            IconRef.Res(R.drawable.ic_notification),
            IosIndigo,
            listOf(Part.Paragraph(R.string.howto_new_games_text)),
        ),
        Section(
            R.string.howto_qr_title,
            IconRef.Res(R.drawable.ic_qr_code),
            IosBlue,
            listOf(Part.Paragraph(R.string.howto_qr_text)),
        ),
        Section(
            R.string.howto_topup_title,
            IconRef.Res(R.drawable.ic_payments),
            IosGreen,
            listOf(Part.Paragraph(R.string.howto_topup_text)),
        ),
        Section(
            R.string.howto_selling_title,
            IconRef.Res(R.drawable.ic_sell),
            IosPink,
            listOf(Part.Paragraph(R.string.howto_selling_text)),
        ),
        Section(
            R.string.howto_public_page_title,
            IconRef.Res(R.drawable.ic_content_copy),
            IosCyan,
            listOf(Part.Paragraph(R.string.howto_public_page_text)),
        ),
        Section(
            R.string.howto_updates_title,
            IconRef.Res(R.drawable.ic_download),
            IosIndigo,
            listOf(Part.Paragraph(R.string.howto_updates_text)),
        ),
    )

/**
 * The `when` is an expression with no else branch, so it compiles only while Vector and Res cover
 * every IconRef. Both painter calls are composable, so this may only be called during composition.
 */
@Composable
private fun painter(ref: IconRef): Painter =
    when (ref) {
        is IconRef.Vector -> rememberVectorPainter(ref.image)
        is IconRef.Res -> painterResource(ref.id)
    }

/**
 * "How to use" screen: one card per entry in [sections]; `**marked**` text is shown in semibold.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HowToUseScreen(onBack: () -> Unit) {
    // The Scaffold's padding is applied before the 20dp horizontal inset, so content clears the
    // top bar. verticalScroll follows fillMaxSize, so the column scrolls within the screen's
    // height.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.account_how_to_use)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The label comes from common_back, so the arrow-only button still has a
                        // spoken description.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = s(R.string.common_back))
                    }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(horizontal = 20.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The intro uses onSurfaceVariant so it reads as secondary to the card headers below
            // it.
            Text(
                s(R.string.howto_intro),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // spacedBy(20.dp) places 20dp between the intro and each card. Adding a section only
            // needs a new list entry.
            sections.forEach { SectionCard(it) }
            // Together with the 20dp arrangement gap, this leaves 44dp below the last card.
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun SectionCard(section: Section) {
    // A section with a null color gets a header tinted with onSurface. The tabs section is the one
    // shown that does this.
    val headerColor = section.color ?: MaterialTheme.colorScheme.onSurface
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(sunkBackground, RoundedCornerShape(12.dp))
                .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative next to the title text, so it has no content description.
            Icon(painter(section.icon), contentDescription = null, tint = headerColor, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                s(section.title),
                color = headerColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The first part sits 12dp below the header and later parts 8dp below the previous one. A
        // Sub part that is not first adds 4dp more, as traced for the collection section: shared
        // gets 12dp, wishlisted gets 8+4=12dp, and the move paragraph gets 8dp.
        section.parts.forEachIndexed { index, part ->
            Spacer(Modifier.height(if (index == 0) 12.dp else 8.dp))
            when (part) {
                is Part.Paragraph -> Text(bold(s(part.text, *part.args.toTypedArray())), style = MaterialTheme.typography.bodyMedium)
                is Part.Tab ->
                    Row(verticalAlignment = Alignment.Top) {
                        // The row aligns to Top, so the icon stays beside the first line when the
                        // tab text wraps. The tint is the shared accent rather than the section
                        // color.
                        Icon(
                            painter(part.icon),
                            contentDescription = null,
                            tint = accent,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(bold(s(part.text)), style = MaterialTheme.typography.bodyMedium)
                    }
                is Part.Sub -> {
                    // Without this extra gap, a Sub following another part would sit only 8dp
                    // away, closer than the 12dp gap above the first Sub.
                    if (index > 0) Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each Sub uses its own color for both the icon and the title, independent
                        // of the section header color.
                        Icon(painter(part.icon), contentDescription = null, tint = part.color, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        // The Sub title is not passed through bold, so `**` markers here would
                        // appear as literal asterisks.
                        Text(s(part.title), color = part.color, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    }
                    // There is 4dp between a Sub title and its body, tighter than the gaps between
                    // parts, so the two read as one block.
                    Spacer(Modifier.height(4.dp))
                    Text(bold(s(part.text)), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

// NOTE: the marker form assumes no other use of `**` in the strings.
fun bold(text: String): AnnotatedString =
    buildAnnotatedString {
        // Splitting on the marker yields alternating segments, and odd indexes lie between an
        // opening and a closing marker. For example, "Tap **Add** now" splits to ["Tap ", "Add", "
        // now"], so only "Add" is semibold and the markers are dropped. An unpaired marker, as in
        // "a **b", leaves "b" semibold to the end. An empty string splits to [""] and gives an
        // empty AnnotatedString.
        text.split("**").forEachIndexed { index, span ->
            if (index % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(span) } else append(span)
        }
    }
