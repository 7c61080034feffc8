/*
 * Glide transformation that crops the centred square of an image and draws it as an anti-aliased
 * circle on a square ARGB_8888 bitmap, taken from Glide's bitmap pool when one fits. The output
 * size follows the source's shorter side, not outWidth or outHeight.
 */
package com.example.xiezang.viewone

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideCircleTransform : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A fixed string, so every instance writes the same disk cache key.
        messageDigest.update("GlideCircleTransform".toByteArray())
    }

    protected override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        return circleCrop(pool, toTransform) ?: throw NullPointerException()
    }

    companion object {

        private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
            if (source == null) return null

            // A 200x100 source gives size 100, x 50 and y 0, so the middle 100x100 square is kept.
            val size = Math.min(source.width, source.height)
            val x = (source.width - size) / 2
            val y = (source.height - size) / 2

            val squared = Bitmap.createBitmap(source, x, y, size, size)

            var result: Bitmap? = pool.get(size, size, Bitmap.Config.ARGB_8888)
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            }

            if (result != null) {
                val canvas = Canvas(result)
                val paint = Paint()
                paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                paint.isAntiAlias = true
                // The circle's radius is half the side and its centre is the middle of the square,
                // so it touches all four edges.
                val r = size / 2f
                canvas.drawCircle(r, r, r, paint)
                return result
            } else {
                throw NullPointerException()
            }

        }
    }
}
