/*
 * Binds one required material to a row with its name, its collected-over-needed count and its
 * picture. The count's background color shows whether enough has been collected.
 */
package com.example.xiezang.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.SynthesisDetailModel
import com.example.xiezang.myUtils.GlideUtils

class SynthesisDetailAdapter :
    BaseQuickAdapter<SynthesisDetailModel.LMaterialBean, BaseViewHolder>(R.layout.synthesis_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SynthesisDetailModel.LMaterialBean) {
        holder.setText(R.id.tv_name, item.l_name)
            .setText(R.id.tv_id, "${item.pross_num}/${item.nums}")
        GlideUtils.loadImage(context, item.l_pic1, holder.getView(R.id.iv_pic))
        // Once pross_num reaches nums, for example 3 of 3, the count gets the pink background.
        // Below that, for example 2 of 3, it gets the blue one.
        if (item.pross_num >= item.nums) {
            holder.setBackgroundColor(R.id.tv_id, Color.parseColor("#FB19D3"))
        } else {
            holder.setBackgroundColor(R.id.tv_id, Color.parseColor("#0057FF"))
        }
    }
}
