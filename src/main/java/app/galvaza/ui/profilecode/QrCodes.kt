package app.galvaza.ui.profilecode

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Minimal ZXing wrapper: encode any text into a QR [BitMatrix] the UI draws,
 * and decode a luminance frame back to text. Kept separate from [ProfileLinks]
 * so the link/slug rules stay free of the barcode library.
 */
object QrCodes {
    /** A square module matrix for [text] at a fixed error-correction level. */
    fun encode(text: String): BitMatrix =
        QRCodeWriter().encode(
            text,
            BarcodeFormat.QR_CODE,
            0,
            0,
            mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.MARGIN to 0),
        )

    /**
     * Decode one QR code out of a planar luminance frame; null when none is found.
     * [luminance] is row-major with [rowStride] bytes per row and [width]x[height]
     * valid pixels.
     */
    fun decode(
        luminance: ByteArray,
        rowStride: Int,
        width: Int,
        height: Int,
    ): String? =
        try {
            require(width > 0 && height > 0 && rowStride >= width)
            require(luminance.size >= (height - 1) * rowStride + width)
            val source = PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false)
            QRCodeReader()
                .decode(
                    BinaryBitmap(HybridBinarizer(source)),
                    mapOf(DecodeHintType.TRY_HARDER to true),
                ).text
        } catch (_: ReaderException) {
            // No QR in this frame is routine, not a fault.
            null
        } catch (_: IllegalArgumentException) {
            // Malformed buffer metadata yields no result instead of a crash.
            null
        }
}
