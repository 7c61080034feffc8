/*
 * Implements the image picker's ImageLoader with Glide. Every path is read as a local file, turned
 * into a file Uri and loaded straight into the view with all disk caching enabled; the preview
 * delegates here unchanged.
 */
package com.example.xiezang.myUtils

import android.app.Activity
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lzy.imagepicker.loader.ImageLoader

import java.io.File

class PicassoImageLoader :ImageLoader{
    override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        displayImage(activity, path, imageView, width, height)
    }

    /**
     * A null activity or imageView throws at the !!, and a null path throws in File(path). The
     * width and height are not used.
     */
    override fun displayImage(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        Glide.with(activity!!)
                .load(Uri.fromFile(File(path)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .into(imageView!!)
    }

    override fun clearMemoryCache() {

    }

}
