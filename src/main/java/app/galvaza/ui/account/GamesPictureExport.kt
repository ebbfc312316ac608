package app.galvaza.ui.account

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import app.galvaza.R
import app.galvaza.api.ApiGame
import app.galvaza.api.ApiProfile
import app.galvaza.api.GameStatus
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.displayYear
import app.galvaza.ui.exchanges.formatMoney
import app.galvaza.ui.sales.priceTag
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Turns the share list into shareable PNG pages.
 * Pages come from [GamesPicture], text is localised through string resources,
 * layout comes from [GamesPictureRenderer], and cover artwork is fetched through Coil.
 *
 * Pages are written to a per-export directory under the "pictures" cache directory
 * and handed out via FileProvider. Export directories older than an hour are removed
 * at the start of each export.
 */
object GamesPictureExport {

    /** Age after which a previous export directory is deleted. */
    private const val STALE_AFTER_MS = 60 * 60 * 1000L

    /** The games marked as shared, in reverse order, resolved through [Session]. */
    suspend fun sharedGames(profile: ApiProfile): List<ApiGame> =
        Session.games(profile.gamesWith(GameStatus.SHARED).reversed())

    /** The console scopes worth offering for these games. */
    fun choices(games: List<ApiGame>): List<PictureChoice> =
        GamesPicture.choices(games.map { Console.of(it.platformId) })

    /**
     * Downloads covers, renders one PNG per page, writes them to the
     * "pictures" cache (removing stale exports), and returns their shareable
     * content URIs in order.
     */
    suspend fun make(
        context: Context,
        profile: ApiProfile,
        games: List<ApiGame>,
        scope: PictureScope,
    ): List<Uri> {
        val selected = games.filter { scope.includes(Console.of(it.platformId)) }
        val pages = GamesPicture.pages(selected)
        val covers = downloadCovers(context, pages.flatten())

        val renderer = GamesPictureRenderer(context)
        val caption = context.getString(R.string.status_for_share)
        // This falls back to the username, or to an empty string when both are null.
        val displayName = profile.displayName ?: profile.username.orEmpty()
        val headerName = GamesPicture.headerName(displayName, profile.username)
        val headerAddress = GamesPicture.pageAddress(profile.publicProfile, profile.publicPageUrl)

        return withContext(Dispatchers.Default) {
            val root = File(context.cacheDir, "pictures")
            val now = System.currentTimeMillis()
            // listFiles() returns null before the first export has created the root, so nothing is
            // deleted then.
            val stale = root.listFiles()?.filter { now - it.lastModified() > STALE_AFTER_MS }
            stale?.forEach { it.deleteRecursively() }

            // The directory is named by the timestamp, so its age can be judged from lastModified
            // on later exports.
            val directory = File(root, now.toString()).apply { mkdirs() }
            // Page numbers are 1-based. With three pages, files are playshare-swap-1.png to
            // playshare-swap-3.png, each labelled out of 3.
            pages.mapIndexed { index, chunk ->
                val page = chunk.map { game -> entry(context, profile, game, covers[game.id]) }
                val bitmap = renderer.render(
                    header = caption,
                    name = headerName,
                    games = page,
                    address = headerAddress,
                    pageNumber = index + 1,
                    pageCount = pages.size,
                )
                val file = File(directory, "playshare-swap-${index + 1}.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The bitmap is not used after compression, so its pixel memory is freed before
                // the next page is rendered.
                bitmap.recycle()
                // The authority must match the FileProvider declared for this app, and the file
                // must lie under a path it exposes. Otherwise getUriForFile throws
                // IllegalArgumentException.
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.updates",
                    file,
                )
            }
        }
    }

    /** One `SEND` for a single page, one `SEND_MULTIPLE` for several. */
    fun shareIntent(uris: List<Uri>): Intent {
        // uris must not be empty, because first() here and below throws NoSuchElementException.
        val send = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        send.type = "image/png"
        // The read grant below covers the URIs in the ClipData, so every page is added, not just
        // the first.
        send.clipData = ClipData.newRawUri(null, uris.first()).apply {
            uris.drop(1).forEach { addItem(ClipData.Item(it)) }
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return Intent.createChooser(send, null)
    }

    /** One card: name without emoji (or the raw name if nothing is left), console and year, and price if any. */
    internal fun entry(context: Context, profile: ApiProfile, game: ApiGame, cover: Bitmap?): PictureGame {
        // With a release year of 2017 this yields the short name followed by " · 2017". It is the
        // short name alone when displayYear returns null.
        val platform = Console.shortName(game.platformId) +
                (displayYear(game.releaseYear)
                    ?.let { " \u00b7 $it" }.orEmpty())
        val raw = priceTag(profile.shareOffers[game.id], profile.currencyCode)
        val price = raw?.let {
            val money = formatMoney(it.amount, it.currencyCode)
            if (it.orExchange) context.getString(R.string.price_or_exchange, money)
            else money
        }
        val drawn = GamesPicture.withoutEmoji(game.name)
        return PictureGame(drawn.ifEmpty { game.name }, platform, price, cover)
    }

    /** Downloads each game's cover through Coil as a software bitmap; failures map to no cover. */
    private suspend fun downloadCovers(
        context: Context,
        games: List<ApiGame>,
    ): Map<String, Bitmap?> = coroutineScope {
        val loader = SingletonImageLoader.get(context)
        games.map { game ->
            async {
                val url = game.coverUrlBig ?: game.coverUrl
                val bitmap = url?.let {
                    try {
                        val request = ImageRequest.Builder(context)
                            .data(it)
                            // Software bitmaps only.
                            .allowHardware(false)
                            .build()
                        (loader.execute(request) as? SuccessResult)?.image?.toBitmap()
                    } catch (e: Exception) {
                        // Coroutine cancellation arrives as a CancellationException, so it is
                        // rethrown rather than mapped to a missing cover. Otherwise the scope
                        // could not stop downloads promptly.
                        if (e is CancellationException) throw e
                        null
                    }
                }
                // Games sharing an id keep the last downloaded cover in the map.
                game.id to bitmap
            }
        }.awaitAll().toMap()
    }
}
