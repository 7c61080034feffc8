/*
 * Binds a synthesis event to a row with its name, counts, time window and picture, plus a status
 * badge whose text and background come from state.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.SynthesisModel
import com.example.xiezang.myUtils.GlideUtils

class SynthesisAdapter : BaseQuickAdapter<SynthesisModel, BaseViewHolder>(R.layout.synthesis_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SynthesisModel) {
        // The counts get the unit 份 appended. For example, e_num "10" shows "10份", stock "4" shows
        // "剩余4份", and the two times are joined with " 至 ".
        holder.setText(R.id.payment_textview, item.l_name).setText(
            R.id.tv_e_num, item.e_num + "份"
        )
            .setText(
                R.id.head_price_textview, "剩余" + item.stock + "份"
            )
            .setText(
                R.id.tv_time, item.synt_startTime + " 至 " + item.synt_endTime
            )
        GlideUtils.loadImage(context, item.l_pic1, holder.getView(R.id.iv_pic))
        // State "0", "1" and "2" each pick their own badge background and text. Any other value
        // sets neither, so the badge keeps what an earlier bind left.
        when (item.state) {
            "0" -> {
                holder.setBackgroundResource(R.id.number_textview, R.drawable.shape_solid_login_corner_5)
                holder.setText(R.id.number_textview, "未开始")
            }
            "1" -> {
                holder.setBackgroundResource(R.id.number_textview, R.drawable.shape_solid_fe_corner_5)
                holder.setText(R.id.number_textview, "合成中")
            }
            "2" -> {
                holder.setBackgroundResource(R.id.number_textview, R.drawable.shape_solid_gray_corner_5)
                holder.setText(R.id.number_textview, "已结束")
            }
        }
    }
}
