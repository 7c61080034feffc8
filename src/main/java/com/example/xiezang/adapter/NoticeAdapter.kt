package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.NoticeModel

class NoticeAdapter : BaseQuickAdapter<NoticeModel, BaseViewHolder>(R.layout.notice_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: NoticeModel) {
        holder.setText(R.id.tv_content,item.title)
            .setText(R.id.tv_time,item.createdate)
        // The red dot is hidden only when is_read returns "1", so any other value shows it.
        holder.setGone(R.id.iv_red,item.is_read=="1")
    }
}
