package app.galvaza.ui.account

import app.galvaza.model.Console
import app.galvaza.model.ConsoleFamily
import app.galvaza.model.family
import java.net.URI

/**
 * The pure rules of the "Export your library as a picture" flow.
 */
object GamesPicture {
    /** Games rendered per share-card page. */
    const val GAMES_PER_PAGE = 5

    /** Upper bound on share-card pages. */
    const val MAX_PAGES = 10
    const val LANDING_URL = "https://landing.example"

    /**
     * The offered system choices with their game counts, or empty when the flow
     * must stay hidden: it needs at least one family with games and at least two
     * systems in total (consoles without a family count as one extra system).
     */
    fun choices(consoles: List<Console?>): List<PictureChoice> {
        val byFamily = ConsoleFamily.entries.mapNotNull { fam ->
            val n = consoles.count { it?.family == fam }
            if (n > 0) PictureChoice(PictureScope.Family(fam), n) else null
        }
        val systems = byFamily.size + if (consoles.any { it?.family == null }) 1 else 0
        if (byFamily.isEmpty() || systems < 2) return emptyList()
        return byFamily + PictureChoice(PictureScope.All, consoles.size)
    }

    /**
     * Splits the items into pages of [GAMES_PER_PAGE], keeping at most
     * [MAX_PAGES] pages.
     */
    fun <T> pages(items: List<T>): List<List<T>> =
        items.take(GAMES_PER_PAGE * MAX_PAGES).chunked(GAMES_PER_PAGE)

    /** A parsed public-page link: the full URL, its host and its path. */
    data class PageAddress(val url: String, val host: String, val slug: String)

    /**
     * The link the card carries for this account, or null when the profile is not
     * public or the URL has no usable host or path.
     */
    fun pageAddress(publicProfile: Boolean, publicPageUrl: String?): PageAddress? {
        if (!publicProfile) return null
        val raw = publicPageUrl?.takeIf { it.isNotBlank() } ?: return null
        val uri = runCatching { URI(raw) }.getOrNull() ?: return null
        val host = uri.host?.takeIf { it.isNotEmpty() } ?: return null
        val slug = (uri.path ?: "").trim('/').ifEmpty { return null }
        return PageAddress(raw, host, slug)
    }

    /**
     * Drops code points in the blocks emoji live in (pictographs, symbols,
     * dingbats, regional indicators, tags, VS16, ZWJ, keycap), then splits the
     * rest and joins the non-empty parts with single spaces.
     */
    fun withoutEmoji(text: String): String {
        val kept = buildString {
            var i = 0
            while (i < text.length) {
                val cp = text.codePointAt(i)
                val emoji = cp == 0xFE0F || cp == 0x200D || cp == 0x20E3 ||
                    cp in 0x1F000..0x1FAFF || cp in 0x2600..0x27BF ||
                    cp in 0x238D..0x23FF || cp in 0x1F1E6..0x1F1FF ||
                    cp in 0xE0020..0xE007F || cp in 0x2B00..0x2BFF
                if (!emoji) appendCodePoint(cp)
                i += Character.charCount(cp)
            }
        }
        return kept.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
    }

    /**
     * The name the header draws on the card: the emoji-free display name, or,
     * when that is empty, the username, or else the original display name.
     */
    fun headerName(displayName: String, username: String?): String {
        val clean = withoutEmoji(displayName)
        if (clean.isNotEmpty()) return clean
        val user = username?.trimStart('@').orEmpty()
        return user.ifEmpty { displayName }
    }
}
