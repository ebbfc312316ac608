package app.galvaza.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.galvaza.R

/**
 * Curated release notes for the in-app "What's new" dialog.
 *
 * Each release lists a handful of highlighted [Item]s, each pairing an icon
 * with a title and a short description from string resources.
 */
data class WhatsNewRelease(
    val version: String,
    val items: List<Item>,
    /**
     * Whether this release also shipped smaller fixes beyond the highlighted
     * [items]. Defaults on.
     */
    val hasMoreFixes: Boolean = true,
) {
    /**
     * One highlighted entry. All three fields are Android resource ids, not literal values.
     */
    data class Item(
        @DrawableRes val icon: Int,
        @StringRes val title: Int,
        @StringRes val text: Int,
    )

    companion object {
        /** Releases that have curated notes. */
        val all: List<WhatsNewRelease> = listOf(
            WhatsNewRelease(
                version = "1.2.3",
                items = listOf(
                    Item(
                        R.drawable.ic_qr_code,
                        R.string.whatsnew_v123_qr_title, R.string.whatsnew_v123_qr_text,
                    ),
                    Item(
                        R.drawable.ic_sell,
                        R.string.whatsnew_v123_selling_title, R.string.whatsnew_v123_selling_text,
                    ),
                    Item(
                        R.drawable.ic_payments,
                        R.string.whatsnew_v123_topup_title, R.string.whatsnew_v123_topup_text,
                    ),
                    Item(
                        R.drawable.ic_notification,
                        R.string.whatsnew_v123_new_games_title, R.string.whatsnew_v123_new_games_text,
                    ),
                    Item(
                        R.drawable.ic_dashboard,
                        R.string.whatsnew_v123_nearby_title, R.string.whatsnew_v123_nearby_text,
                    ),
                    Item(
                        R.drawable.ic_wifi_off,
                        R.string.whatsnew_v123_offline_title, R.string.whatsnew_v123_offline_text,
                    ),
                ),
            ),
        )

        /**
         * The version a release-notes dialog should carry in its title, or
         * null to show the plain title with no version.
         *
         * Only set when [releases] holds exactly one entry and that entry's
         * version equals the [running] one.
         */
        fun titleVersion(releases: List<WhatsNewRelease>, running: String): String? =
            releases.singleOrNull()?.version?.takeIf { version -> compare(version, running) == 0 }

        /**
         * Dotted-version compare. Segments are compared numerically
         * (1.10 > 1.9); missing and non-numeric segments count as 0.
         */
        fun compare(left: String, right: String): Int {
            // Each segment that isn't a plain integer becomes 0, so "1.2.3-beta" compares equal to
            // "1.2" and to "1.2.0".
            val pa = left.split('.').map { it.toIntOrNull() ?: 0 }
            val pb = right.split('.').map { it.toIntOrNull() ?: 0 }
            // Runs to the longer list's length and pads the shorter with 0, so trailing zero
            // segments never change the result.
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val x = pa.getOrElse(i) { 0 }
                val y = pb.getOrElse(i) { 0 }
                // The first differing segment decides: "1.10" against "1.9" compares 10 with 9 and
                // returns a positive value.
                if (x != y) return x.compareTo(y)
            }
            // Reached only when every segment matches. An empty string splits into one segment
            // that parses to 0, so it equals "0".
            return 0
        }
    }
}
