package app.galvaza.ui.profilecode

import java.net.URI
import java.util.Locale

/**
 * Profile-code and profile-link rules, kept free of Android, Compose and ZXing.
 */
object ProfileLinks {
    /** The app-side open host. */
    const val OPEN_HOST = "open.profiles.example"

    /** The in-app route a verified/scanned link lands on, and its argument. */
    const val ROUTE = "profileLink/{slug}"

    fun route(slug: String) = "profileLink/$slug"

    /** The route a Universal/App Link should resolve to, or null for anything unrecognised. */
    fun routeForLink(
        action: String?,
        url: String?,
    ): String? {
        if (action != "android.intent.action.VIEW" || url == null) return null
        val slug = slugFromUrl(url, acceptedHosts = setOf(OPEN_HOST)) ?: return null
        return route(slug)
    }

    /**
     * Normalise a name to a profile code: lowercase, keep letters and digits, and
     * put a single '-' between alphanumerics wherever anything else came between them.
     * Returns null when the name carries no alphanumeric at all.
     */
    fun slug(name: String): String? {
        val out = StringBuilder()
        var lastWasSeparator = false
        for (ch in name.lowercase()) {
            when {
                ch in 'a'..'z' || ch in '0'..'9' -> {
                    if (lastWasSeparator && out.isNotEmpty()) out.append('-')
                    out.append(ch)
                    lastWasSeparator = false
                }
                else -> lastWasSeparator = true
            }
        }
        return out.toString().takeIf { it.isNotEmpty() }
    }

    /**
     * The profile code inside an `https://<host>/<slug>` link, validating as it
     * extracts: the scheme must be `https`, the host present and (when
     * [acceptedHosts] is given) recognised, the path a single non-empty part
     * without a dot. Null for anything else.
     */
    fun slugFromUrl(
        text: String,
        acceptedHosts: Set<String> = emptySet(),
    ): String? {
        val uri = runCatching { URI(text.trim()) }.getOrNull() ?: return null
        if (!uri.scheme.equals("https", ignoreCase = true)) return null
        val host = uri.host?.lowercase() ?: return null
        if (acceptedHosts.isNotEmpty() && host !in acceptedHosts) return null
        val segments = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }
        val slug = segments.singleOrNull() ?: return null
        // The remaining part is normalised with the same rule as [slug].
        if ('.' in slug) return null
        return slug(slug)
    }

    /**
     * The URL to share for a person: the link with this device's language as a
     * `lang=` query when that language is in the supported set; any other
     * language leaves the link unchanged.
     */
    fun shared(
        link: String,
        language: String = Locale.getDefault().language,
    ): String {
        if (language.lowercase() !in setOf("en", "ru", "hy", "ka", "pt", "ja")) return link
        val uri = runCatching { URI(link) }.getOrNull() ?: return link
        val existing =
            uri.rawQuery
                ?.split('&')
                ?.filter { it.isNotEmpty() && !it.startsWith("lang=") }
                .orEmpty()
        val params = (existing + "lang=${language.lowercase()}").joinToString("&")
        val base = link.substringBefore('?').substringBefore('#')
        return "$base?$params"
    }

    /** Lower-cased hosts a link may legitimately point at: the profile-link URL and the public page URL. */
    fun acceptedHosts(
        profileLinkUrl: String?,
        publicPageUrl: String?,
    ) = listOfNotNull(profileLinkUrl, publicPageUrl)
        .mapNotNull { runCatching { URI(it).host?.lowercase() }.getOrNull() }
        .toSet()
}
