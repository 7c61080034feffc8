/*
 * Glide transformation that crops the centred square of an image into an anti-aliased circle and
 * strokes a coloured ring along its edge. The border width is given in dp and turned into pixels
 * once in init with the system display density, and the paint built there is reused for every
 * image.
 */
package com.example.xiezang.viewone

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideCircleTransforms(borderWidth: Int, borderColor: Int) : BitmapTransformation() {
    private val mBorderWidth: Float
    private val mBorderPaint: Paint

    init {
        val resources = Resources.getSystem()
        // 2 dp at density 3.0 gives a 6 px stroke.
        mBorderWidth = borderWidth * resources.displayMetrics.density
        mBorderPaint = Paint()
        mBorderPaint.isDither = true
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = borderColor
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.strokeWidth = mBorderWidth
    }
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                // The border is part of the key, so each width and colour is cached apart.
                messageDigest.update("GlideCircleTransforms($mBorderWidth,${mBorderPaint.color})".toByteArray())
            }

    protected override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        return circleCrop(pool, toTransform) ?: throw NullPointerException()
    }

    private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squared = Bitmap.createBitmap(source, x, y, size, size)

        // Reuses a pooled bitmap of the exact size when Glide has one, otherwise allocates a new
        // one.
        var result: Bitmap? = pool.get(size, size, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }

        if (result != null) {
            val canvas = Canvas(result)
            val paint = Paint()
            paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.isAntiAlias = true
            val r = size / 2f
            canvas.drawCircle(r, r, r, paint)
            if (mBorderPaint != null) {
                // A stroke is centred on its path, so shrinking the radius by half the width keeps
                // the ring inside the bitmap: with r 50 and width 6 the ring spans radius 44 to
                // 50.
                canvas.drawCircle(r, r, r - mBorderWidth / 2, mBorderPaint)
            }
            return result
        } else {
            throw NullPointerException()
        }

    }
}
