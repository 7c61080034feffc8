/*
 * Binds each TransferListModel to a transfer_list_item row. It fills the name, status, time and
 * amount text, shows or hides the code and remark views, and loads the icon with Glide.
 * LoadMoreModule adds paged loading to the list.
 */
package com.example.xiezang.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.TransferListModel
import com.example.xiezang.myUtils.StringUtil

class TransferListAdapter : BaseQuickAdapter<TransferListModel, BaseViewHolder>(R.layout.transfer_list_item), LoadMoreModule {
    /**
     * Set by the owner before binding. Only "1" shows the item code; null or any other value hides
     * that view.
     */
    var type: String? = null
    override fun convert(holder: BaseViewHolder, item: TransferListModel) {
        // A tran_zt of "1" picks the completed label, and any other value, null included, picks
        // the in-progress label.
        holder.setText(R.id.stock_name, item.name)
                .setText(R.id.tv_status, if (item.tran_zt == "1") "转赠成功" else "转赠中")
                .setText(R.id.tv_time, item.transfer_time)
                .setText(R.id.tv_price, item.account)
        if (type == "1") {
            holder.setText(R.id.stock_num, item.code)
            holder.setVisible(R.id.stock_num, true)
        } else {
            holder.setGone(R.id.stock_num, true)
        }
        // A remark that StringUtil.isEmpty treats as empty hides the tips view completely rather
        // than leaving it blank.
        if (StringUtil.isEmpty(item.tran_remark)) {
            holder.setGone(R.id.tv_tips, true)
        } else {
            holder.setText(R.id.tv_tips, item.tran_remark)
            holder.setVisible(R.id.tv_tips, true)
        }
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_icon))
    }

}
