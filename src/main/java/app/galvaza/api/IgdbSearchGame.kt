/*
 * Holds one game from an IGDB search result and turns it into a GameCreate for a chosen platform,
 * deriving the release year and cover URLs.
 */
package app.galvaza.api

import java.time.Instant
import java.time.ZoneOffset
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// IGDB search games
// ---------------------------------------------------------------------------

@Serializable
data class IgdbSearchGame(
    val id: Int,
    val name: String,
    val firstReleaseDate: Long? = null,
    val platformIds: List<Int> = emptyList(),
    val coverImageId: String? = null,
    val rating: Double? = null,
    val summary: String? = null,
) {
    /**
     * Reads firstReleaseDate as epoch seconds in UTC. Both null and 0 give null, so an unset date
     * never shows as 1970.
     */
    val releaseYear: String?
        get() = firstReleaseDate?.takeIf { it != 0L }
            ?.let { Instant.ofEpochSecond(it).atZone(ZoneOffset.UTC).year.toString() }

    /**
     * Builds the small and big cover URLs from the same image id. The rating is truncated, so 87.9
     * becomes 87, and a null rating becomes 0.
     */
    fun toGameCreate(platformId: String): GameCreate = GameCreate(
        id,
        platformId,
        name,
        coverImageId?.let { "$IGDB_IMAGES/t_cover_small/$it.jpg" },
        coverImageId?.let { "$IGDB_IMAGES/t_cover_big/$it.jpg" },
        releaseYear,
        rating?.toInt() ?: 0,
        summary,
    )

    companion object {
        const val IGDB_IMAGES = "https://images.igdb.com/igdb/image/upload"
    }
}
