/*
 * Renders a games list as a 1080×1350 bitmap: a header line, one row per game stacked downward,
 * and a footer with a QR code. render creates the bitmap and scales the canvas once, so every
 * other method works in 432×540 layout units. The header and each row return their own height, and
 * render adds these to a running y to place the next block. The footer sits at fixed layout
 * coordinates and does not use that y. The three typefaces are loaded at construction; paints are
 * built fresh inside each draw call.
 */
package app.galvaza.ui.account

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.galvaza.R
import app.galvaza.ui.profilecode.QrCodes

/**
 * Draws the games picture. Layout runs in 432×540 coordinates and is
 * scaled up to 1080×1350 pixels.
 *
 * Fonts are Manrope, loaded from res/font, falling back to the default
 * typeface when a font can't be loaded.
 */
class GamesPictureRenderer(private val context: Context) {

    /**
     * Loaded once per renderer so every render call reuses the same typefaces.
     */
    private val regular = font(R.font.manrope_regular)
    private val semibold = font(R.font.manrope_semibold)
    private val bold = font(R.font.manrope_bold)

    /**
     * A null result or any thrown error while loading falls back to Typeface.DEFAULT, so
     * construction does not fail over a missing font.
     */
    private fun font(res: Int): Typeface =
        try {
            ResourcesCompat.getFont(context, res) ?: Typeface.DEFAULT
        } catch (_: Throwable) {
            Typeface.DEFAULT
        }

    fun render(
        header: String,
        name: String,
        games: List<PictureGame>,
        address: GamesPicture.PageAddress?,
        pageNumber: Int,
        pageCount: Int,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(PIXEL_WIDTH, PIXEL_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // 2.5 maps 432→1080 and 540→1350, so all later coordinates, sizes and text sizes are in
        // layout units.
        canvas.scale(SCALE, SCALE)
        drawBackground(canvas)
        // The first row's top is padding 20, plus the header height, plus row spacing 8, plus
        // section spacing 14; with a 27-unit header that is 69.
        var y = PADDING + drawHeader(canvas, header, name, pageNumber, pageCount, PADDING) + ROW_SPACING
        y += SECTION_SPACING
        for (row in games) {
            // Each row advances y by its returned height plus 8.
            y += drawRow(canvas, row, y) + ROW_SPACING
        }
        // Drawn last, at fixed positions near the bottom of the picture.
        drawFooter(canvas, address)
        return bitmap
    }

    private fun drawBackground(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        val gradient = Paint().apply {
            // The gradient runs diagonally across the whole picture; with null positions its three
            // colors are evenly spaced: faint WISHLIST, transparent in the middle, faint SHARE.
            shader = LinearGradient(
                0f, 0f, WIDTH, HEIGHT,
                intArrayOf(
                    withAlpha(WISHLIST, 0.08f),
                    Color.TRANSPARENT,
                    withAlpha(SHARE, 0.06f),
                ),
                null,
                Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, 0f, WIDTH, HEIGHT, gradient)
    }

    /**
     * Header is one line: "Heading · page/pages" on the left, the
     * "<name> + mark" lockup on the right. Sizes are tried from largest to
     * smallest until the line fits; at the smallest size the name is
     * ellipsized. Returns the block's height.
     */
    private fun drawHeader(
        canvas: Canvas,
        heading: String,
        displayName: String,
        page: Int,
        pageCount: Int,
        top: Float,
    ): Float {
        // The suffix appears only when there is more than one page; page is printed exactly as
        // passed.
        val pageSuffix = if (pageCount > 1) " · $page/$pageCount" else ""
        // Sizes are tried in descending order; a size that doesn't fit is skipped unless it is 13,
        // so the loop always draws at some size.
        for (size in listOf(20f, 17f, 15f, 13f)) {
            val headingPaint = text(bold, size, Color.BLACK)
            val markSide = MARK_ASPECT * size
            val headingWidth = headingPaint.measureText(heading + pageSuffix)
            // The gap scales with the text: 8 at size 20, 5.2 at size 13.
            val lockupGap = 8f * size / 20f
            // The fit test sums heading plus suffix, a fixed 12 gap, the full name, the lockup gap
            // and the mark, against the 392 units between the paddings.
            val fits = headingWidth + 12f + headingPaint.measureText(displayName) +
                    lockupGap + markSide <= WIDTH - PADDING * 2
            if (!fits && size != 13f) continue
            // ascent() is negative, so subtracting it puts the tops of the glyphs at top.
            val baseline = top - headingPaint.ascent()
            canvas.drawText(heading, PADDING, baseline, headingPaint)
            if (pageSuffix.isNotEmpty()) {
                canvas.drawText(
                    pageSuffix,
                    PADDING + headingPaint.measureText(heading),
                    baseline,
                    text(bold, size, withAlpha(Color.BLACK, 0.35f)),
                )
            }
            // The lockup gets what fits; long names ellipsize.
            val nameAvailable = WIDTH - PADDING * 2 -
                    headingWidth - 12f - lockupGap - markSide
            // At a size that passed the fit test the name already fits and is left unchanged; at
            // 13 it is cut with an ellipsis. The width is clamped to 0 for when heading and mark
            // alone overflow.
            val name = TextUtils.ellipsize(
                displayName, headingPaint, nameAvailable.coerceAtLeast(0f), TextUtils.TruncateAt.END
            ).toString()
            // The lockup is right-aligned: the mark ends at the right padding, and the name ends
            // lockupGap before the mark.
            val lockupRight = WIDTH - PADDING - markSide
            canvas.drawText(
                name,
                lockupRight - lockupGap - headingPaint.measureText(name),
                baseline,
                headingPaint,
            )
            // Centers the size×size mark vertically in the text line's box.
            drawMark(
                canvas,
                lockupRight,
                top + (headingPaint.descent() - headingPaint.ascent() - size) / 2f,
                size,
            )
            // The block height is the chosen paint's line height.
            return headingPaint.descent() - headingPaint.ascent()
        }
        return 0f
    }

    private fun drawMark(canvas: Canvas, left: Float, top: Float, size: Float) {
        // Without the drawable the mark is skipped and the header text still draws.
        val vector = ContextCompat.getDrawable(context, R.drawable.ic_swap) ?: return
        // Rasterize the vector, then tint it with the gradient in place (SRC_IN).
        val texture = Bitmap.createBitmap(
            (size * 4f).toInt().coerceAtLeast(1),
            (size * 4f).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        // The texture is 4 pixels per layout unit, while the scaled canvas shows it at 2.5, so the
        // mark is drawn from a larger raster and downsampled.
        val textureCanvas = Canvas(texture)
        vector.setBounds(0, 0, texture.width, texture.height)
        vector.draw(textureCanvas)
        val gradient = Paint().apply {
            shader = LinearGradient(
                0f, 0f, texture.width.toFloat(), texture.height.toFloat(),
                WISHLIST, SHARE, Shader.TileMode.CLAMP,
            )
            // SRC_IN keeps the gradient only where the vector left alpha, so the icon keeps its
            // shape and takes the gradient colors.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        textureCanvas.drawRect(0f, 0f, texture.width.toFloat(), texture.height.toFloat(), gradient)
        // Bitmap filtering smooths the downscale from the 4× texture.
        canvas.drawBitmap(texture, null, RectF(left, top, left + size, top + size), Paint(Paint.FILTER_BITMAP_FLAG))
    }

    /** One row: rounded cover, name (2 lines), subtitle, price pill. */
    private fun drawRow(canvas: Canvas, row: PictureGame, top: Float): Float {
        val cover = RectF(PADDING, top, PADDING + COVER_WIDTH, top + COVER_HEIGHT)
        // The save and restore pair limits the 6-unit rounded clip to the cover, so the text drawn
        // afterward is not clipped.
        canvas.save()
        val rounded = Path().apply {
            addRoundRect(cover, 6f, 6f, Path.Direction.CW)
        }
        canvas.clipPath(rounded)
        if (row.cover != null) {
            // The centerCrop source rect takes the middle of the image at the cover's 3:4 ratio,
            // so the image fills the cover without stretching.
            canvas.drawBitmap(row.cover, row.cover.centerCrop(cover), cover, Paint(Paint.FILTER_BITMAP_FLAG))
        } else {
            canvas.drawRect(cover, Paint().apply { color = Color.rgb(230, 230, 230) })
        }
        canvas.restore()

        val priceSize = 10f
        val pricePaint = text(semibold, priceSize, withAlpha(Color.BLACK, 0.6f))
        // The pill adds 6 units of padding on each side of the price text; with no price nothing
        // is reserved.
        val priceWidth = if (row.price != null) pricePaint.measureText(row.price) + 12f else 0f
        val contentLeft = cover.right + 12f
        // With no price the text column runs from 77 to 412, which is 335 wide; a price also
        // reserves its pill plus a 12 gap, and the width never goes below 40.
        val contentWidth = (WIDTH - PADDING - contentLeft -
                (if (priceWidth > 0f) priceWidth + 12f else 0f)).coerceAtLeast(40f)

        // The title wraps to at most two lines and ellipsizes after that, so its height depends on
        // the name's length.
        val title = StaticLayout.Builder
            .obtain(row.name, 0, row.name.length, text(semibold, 15f, Color.BLACK), contentWidth.toInt())
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .setIncludePad(false)
            .build()
        canvas.save()
        canvas.translate(contentLeft, top)
        title.draw(canvas)
        canvas.restore()

        val subtitlePaint = text(regular, 12f, withAlpha(Color.BLACK, 0.55f))
        // The subtitle starts 3 units below the title's actual height.
        val subtitleTop = title.height + top + 3f
        val subtitleBaseline = subtitleTop - subtitlePaint.ascent()
        canvas.drawText(
            TextUtils.ellipsize(row.subtitle, subtitlePaint, contentWidth, TextUtils.TruncateAt.END).toString(),
            contentLeft,
            subtitleBaseline,
            subtitlePaint,
        )

        if (row.price != null) {
            val pillHeight = pricePaint.descent() - pricePaint.ascent() + 4f
            // The pill is pinned to the row's top-right corner; its height is the price line plus
            // 4, and half that height makes the ends fully round.
            val pill = RectF(WIDTH - PADDING - priceWidth, top, WIDTH - PADDING, top + pillHeight)
            canvas.drawRoundRect(pill, pillHeight / 2f, pillHeight / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(Color.BLACK, 0.07f)
            })
            // The price baseline is set so the text starts 2 units below the pill's top, matching
            // the 4 added to its height.
            canvas.drawText(row.price, pill.left + 6f, top + 2f - pricePaint.ascent(), pricePaint)
        }

        // A row is at least as tall as its 60-unit cover; a two-line title with a subtitle can
        // make it taller.
        return maxOf(COVER_HEIGHT, subtitleTop + subtitlePaint.descent() - subtitlePaint.ascent() - top)
    }

    /** Footer: divider, host/slug, instruction and QR for a page address;
     * otherwise the instruction and a QR to the app. */
    private fun drawFooter(canvas: Canvas, address: GamesPicture.PageAddress?) {
        val instruction = context.getString(R.string.picture_scan_to_swap)
        val instructionPaint = text(semibold, 11f, withAlpha(Color.BLACK, 0.55f))
        if (address == null) {
            // No page address: the instruction and a QR to the app fill the band.
            val text = layout(instruction, instructionPaint, 344f)
            canvas.save()
            // Centers the instruction in a 40-unit band from 480 to 520. The text is 344 wide
            // starting at 20, leaving an 8-unit gap before the QR at 372, which ends at 412, the
            // right padding.
            canvas.translate(PADDING, 480f + (40f - text.height) / 2f)
            text.draw(canvas)
            canvas.restore()
            drawQr(canvas, "https://app.example", 372f, 480f, 40f)
            return
        }

        // A 1-unit divider at 458 sits above the 468–520 address band.
        canvas.drawRect(PADDING, 458f, WIDTH - PADDING, 459f, Paint().apply {
            color = withAlpha(Color.BLACK, 0.08f)
        })

        // The text width is 328: the width between the paddings, minus the 52-unit QR and a 12
        // gap.
        val textWidth = WIDTH - PADDING * 2 - 52f - 12f
        val instructionLayout = layout(instruction, instructionPaint, textWidth)
        var slugSize = 17f
        // Shrinks host and slug together in 0.5 steps from 17 until host + "/" (regular) and slug
        // (bold) fit in one line; the loop stops at 9, and below that the slug is ellipsized.
        while (
            slugSize > 9f &&
            text(regular, slugSize, Color.TRANSPARENT).measureText(address.host + "/") +
            text(bold, slugSize, Color.TRANSPARENT).measureText(address.slug) > textWidth
        ) slugSize -= 0.5f
        val hostPaint = text(regular, slugSize, withAlpha(Color.BLACK, 0.4f))
        val slugPaint = text(bold, slugSize, Color.BLACK)
        val lineHeight = slugPaint.descent() - slugPaint.ascent()
        val bandHeight = lineHeight + 4f + instructionLayout.height
        // Centers the slug line, a 4-unit gap and the instruction within the 52-unit band that
        // starts at 468.
        val bandTop = 468f + (52f - bandHeight) / 2f
        var x = PADDING
        val baseline = bandTop - slugPaint.ascent()
        canvas.drawText(address.host + "/", x, baseline, hostPaint)
        x += hostPaint.measureText(address.host + "/")
        // The slug gets whatever width remains after the host and slash.
        canvas.drawText(
            TextUtils.ellipsize(
                address.slug,
                slugPaint,
                textWidth - hostPaint.measureText(address.host + "/"),
                TextUtils.TruncateAt.END,
            ).toString(),
            x,
            baseline,
            slugPaint,
        )
        canvas.save()
        canvas.translate(PADDING, bandTop + lineHeight + 4f)
        instructionLayout.draw(canvas)
        canvas.restore()
        // The QR carries the page's link.
        drawQr(canvas, address.url, WIDTH - PADDING - 52f, 468f, 52f)
    }

    /** Draws the QR matrix as filled rects. */
    private fun drawQr(canvas: Canvas, contents: String, left: Float, top: Float, size: Float) {
        // Each module is a square of side size / matrix.width, so the code fills a size×size
        // square; at 25 modules and size 40, each is 1.6 units. Only true cells are painted.
        val matrix = QrCodes.encode(contents)
        val side = size / matrix.width
        val paint = Paint().apply { color = Color.BLACK }
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) {
                    canvas.drawRect(
                        left + x * side,
                        top + y * side,
                        left + (x + 1) * side,
                        top + (y + 1) * side,
                        paint,
                    )
                }
            }
        }
    }

    /**
     * The width is clamped to at least 1 so StaticLayout always gets a positive width; text is
     * limited to two lines with an ellipsis.
     */
    private fun layout(value: String, paint: TextPaint, width: Float): StaticLayout =
        StaticLayout.Builder.obtain(value, 0, value.length, paint, width.toInt().coerceAtLeast(1))
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .setIncludePad(false)
            .build()

    /**
     * A new anti-aliased paint is made on each call, so callers can change it without affecting
     * other draws.
     */
    private fun text(face: Typeface, size: Float, color: Int): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = face
            textSize = size
            this.color = color
        }

    /**
     * Returns the source rect with the target's aspect ratio, centered in the bitmap. Example: a
     * 300×300 image for a 45×60 cover wants 0.75, has 1 > 0.75, so it keeps width 225 and inset
     * 37, giving Rect(37, 0, 262, 300).
     */
    private fun Bitmap.centerCrop(target: RectF): Rect {
        val want = target.width() / target.height()
        val have = width.toFloat() / height
        return if (have > want) {
            val scaledWidth = (height * want).toInt()
            val inset = (width - scaledWidth) / 2
            Rect(inset, 0, inset + scaledWidth, height)
        } else {
            val scaledHeight = (width / want).toInt()
            val inset = (height - scaledHeight) / 2
            Rect(0, inset, width, inset + scaledHeight)
        }
    }

    companion object {
        /** Layout width/height — the layout constants below are in these
         * coordinates. */
        const val WIDTH = 432f
        const val HEIGHT = 540f
        const val PIXEL_WIDTH = 1080
        const val PIXEL_HEIGHT = 1350
        /**
         * It must equal both 1080/432 and 1350/540, or the layout would not fill the bitmap
         * exactly.
         */
        const val SCALE = 2.5f

        private const val PADDING = 20f
        private const val SECTION_SPACING = 14f
        private const val ROW_SPACING = 8f
        private const val COVER_WIDTH = 45f
        private const val COVER_HEIGHT = 60f
        /**
         * The mark's side is this ratio times the header text size.
         */
        private const val MARK_ASPECT = 1f

        /**
         * These two colors tint both the background gradient and the header mark.
         */
        private val WISHLIST = Color.rgb(251, 154, 60)
        private val SHARE = Color.rgb(215, 122, 232)

        /**
         * Keeps the RGB channels and replaces the alpha; for example, 0.08 gives 20 out of 255.
         */
        private fun withAlpha(color: Int, alpha: Float): Int =
            Color.argb(
                (255 * alpha).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color),
            )
    }
}
