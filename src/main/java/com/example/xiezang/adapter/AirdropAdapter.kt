/*
 * Binds each AirdropModel.LHelpBean to an airdrop_list_item row, writing its title into tv_title
 * and its describe text into tv_content, and LoadMoreModule adds load-more paging.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.AirdropModel

/*
* 空投列表Adapter
* */
class AirdropAdapter : BaseQuickAdapter<AirdropModel.LHelpBean, BaseViewHolder>(R.layout.airdrop_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AirdropModel.LHelpBean) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_content, item.describe)
    }


}
