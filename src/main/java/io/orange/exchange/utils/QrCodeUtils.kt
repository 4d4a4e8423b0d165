/*
 * createQrCode never throws and always returns a bitmap, falling back to a blank white square;
 * generateQrCode is another name for it.
 */
package io.orange.exchange.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Draws QR codes (black modules on white) for addresses and invite links.
 */
object QrCodeUtils {

    /** A square QR bitmap of [size] pixels encoding [content]; a blank white square when there is nothing to encode. */
    @JvmStatic
    fun createQrCode(content: String?, size: Int): Bitmap {
        // A size of zero or less becomes 1, so the blank bitmap can still be made.
        val side = if (size > 0) size else 1
        if (content.isNullOrEmpty()) return blank(side)
        return try {
            // UTF-8 keeps non-ASCII text intact; the hints also set M error correction and a
            // 1-module quiet zone.
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 1
            )
            // The writer scales the code to fill side but returns a larger matrix when side is too
            // small for the content, so the bitmap uses the matrix's own width and height.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major: pixel (x, y) sits at y * width + x.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            // Content too long to encode, among other failures, gives the blank square.
            blank(side)
        }
    }

    private fun blank(side: Int): Bitmap =
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

    @JvmStatic
    fun generateQrCode(content: String?, size: Int): Bitmap = createQrCode(content, size)
}
