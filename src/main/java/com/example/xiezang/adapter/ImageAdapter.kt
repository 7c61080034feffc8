/*
 * Banner adapter that turns a list of image URLs into full-size, center-cropped ImageViews with
 * rounded corners, loading each URL with Glide when its page is bound.
 */
package com.example.xiezang.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class ImageAdapter :BannerAdapter<String, ImageAdapter.ImageHolder> {

    constructor(imageUrls: List<String>) : super(imageUrls)

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context = parent!!.context
        val imageView = ImageView(context)
        //注意，必须设置为match_parent，这个是viewPager2强制要求的
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The corners are rounded with radius 20f on the view itself, so every image loaded into
        // it gets the same clipping.
        BannerUtils.setBannerRound(imageView, 20f)
        return ImageHolder(imageView)

    }

    /**
     * Only data is used, since position and size don't change what is shown, and
     * Glide.with(itemView) ties the request to that view.
     */
    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data)
            .into(holder.imageView);
    }
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder passes a bare ImageView as the item view.
         */
        var imageView: ImageView= view as ImageView
    }
}
