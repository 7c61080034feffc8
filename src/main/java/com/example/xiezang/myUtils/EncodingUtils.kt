/*
 * Builds a QR code bitmap with ZXing. The content is encoded into a bit matrix with high error
 * correction and a one-module margin, and each module becomes one black or white pixel. An
 * optional logo is then scaled and painted over the centre. An encoding failure is logged and
 * gives null.
 */
package com.example.xiezang.myUtils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object EncodingUtils {
    /**
     * A black on white QR code of content, widthPix by heightPix, with logo (if given) drawn in
     * its centre at a fifth of its width. Null when content is empty or cannot be encoded.
     */
    fun createQRCode(content: String?, widthPix: Int, heightPix: Int, logo: Bitmap?): Bitmap? {
        if (StringUtil.isEmpty(content)) return null
        return try {
            val hints = HashMap<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // Level H recovers the most damaged modules, which matters once a logo covers the
            // centre.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            hints[EncodeHintType.MARGIN] = 1
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints)
            val width = matrix.width
            val height = matrix.height
            // Pixels are row-major: module (x, y) goes to index y * width + x.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            if (logo != null) addLogo(bitmap, logo)
            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    private fun addLogo(qrCode: Bitmap, logo: Bitmap) {
        // The scale makes the logo a fifth of the code's width: a 500 pixel code and a 200 pixel
        // logo give 500 / 5 / 200 = 0.5, so the logo is drawn 100 pixels wide.
        val scale = qrCode.width / 5f / logo.width
        val canvas = Canvas(qrCode)
        canvas.save()
        // Scaling about the centre of the code keeps the logo, which is drawn centred at its own
        // size, centred after scaling.
        canvas.scale(scale, scale, qrCode.width / 2f, qrCode.height / 2f)
        canvas.drawBitmap(logo, (qrCode.width - logo.width) / 2f, (qrCode.height - logo.height) / 2f, null)
        canvas.restore()
    }
}
