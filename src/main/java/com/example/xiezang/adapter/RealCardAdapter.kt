/*
 * Binds a card to a row with its name, redemption state, start time, note and picture.
 */
package com.example.xiezang.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.RealCardModel

class RealCardAdapter: BaseQuickAdapter<RealCardModel, BaseViewHolder>(R.layout.real_card_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RealCardModel) {
        holder.setText(R.id.payment_textview, item.v_name)
            .setText(R.id.number_textview, if (item.is_exchange == "1") "已核销" else "未核销")
            .setText(R.id.datetime_textview, item.begin_time)
            .setText(R.id.tv_content, item.note)
        // An is_exchange of "1" marks the card as redeemed, and only then is tail_price_textview
        // shown. Both branches set the view, so a recycled row cannot keep the previous card's
        // visibility.
        if (item.is_exchange == "1") {
            holder.setVisible(R.id.tail_price_textview, true)
        }else{
            holder.setGone(R.id.tail_price_textview, true)
        }
        Glide.with(context).load(item.v_pic).into(holder.getView<ImageView>(R.id.iv_pic))
    }
}
