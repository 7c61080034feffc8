/*
 * Fills airdrop_record_item rows from AirdropDecordModel items with the airdrop name, remark,
 * creation date and picture, and LoadMoreModule adds load-more paging.
 */
package com.example.xiezang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.AirdropDecordModel
import com.example.xiezang.myUtils.GlideUtils

/*
* 空投透明记录列表
* */
class AirdropRecordAdapter : BaseQuickAdapter<AirdropDecordModel, BaseViewHolder>(R.layout.airdrop_record_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AirdropDecordModel) {
        // tv_time shows the remark, not a time, while createdate goes into tv_num after the label
        // 获取时间 (time obtained).
        holder.setText(R.id.tv_title, item.air_name)
            .setText(R.id.tv_time, item.remark)
            .setText(R.id.tv_num, "获取时间：${item.createdate}")
        val url = item.air_pic
        val imageview: ImageView = holder.getView<ImageView>(R.id.iv)
        // air_pic is passed unchanged to GlideUtils.loadImage for the row's iv.
        GlideUtils.loadImage(context, url, imageview)
    }

}
