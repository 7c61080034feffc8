/*
 * Loads images into views with Glide, using the view's own context when none is given; avatars are
 * cut to a circle.
 */
package com.example.xiezang.myUtils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.xiezang.viewone.GlideCircleTransform

object GlideUtils {
    fun loadImage(context: Context?, url: String?, imageView: ImageView) {
        // Glide.with ties the request to the lifecycle of the context it is given.
        Glide.with(context ?: imageView.context).load(url).into(imageView)
    }

    /**
     * Avatars are shown cut to a circle.
     */
    fun loadAvatar(context: Context?, url: String?, imageView: ImageView) {
        Glide.with(context ?: imageView.context).load(url).transform(GlideCircleTransform()).into(imageView)
    }
}
