/*
 * Binds a card offered for transfer to a row: its name, and the goods it applies to.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.UseCardModel

class TransferCardAdapter: BaseQuickAdapter<UseCardModel, BaseViewHolder>(R.layout.transfer_card_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UseCardModel) {
        holder.setText(R.id.tv_name, item.v_name).setText(
            R.id.tv_content,
            if (item.p_id == "0") {
                "不限使用商品范围"
            } else {
                item.l_name
            }
        )
    }
}
