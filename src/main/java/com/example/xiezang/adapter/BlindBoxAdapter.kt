/*
 * Fills blind_box_item rows from BlindBoxModel items: source_name becomes the title, create_time
 * goes after a 获得时间 (time obtained) label, and l_pic1 is the picture loaded through
 * GlideUtils.loadImage. LoadMoreModule adds load-more paging.
 */
package com.example.xiezang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.BlindBoxModel
import com.example.xiezang.myUtils.GlideUtils

/*
* 盲盒列表Adapter
* */
class BlindBoxAdapter : BaseQuickAdapter<BlindBoxModel, BaseViewHolder>(R.layout.blind_box_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BlindBoxModel) {
        holder.setText(R.id.tv_title, item.source_name)
            .setText(R.id.tv_time, "获得时间：${item.create_time}")
        val url = item.l_pic1
        val imageview: ImageView = holder.getView<ImageView>(R.id.iv)
        GlideUtils.loadImage(context, url, imageview)
    }

}
