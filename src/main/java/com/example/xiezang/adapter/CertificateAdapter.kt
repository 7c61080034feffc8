/*
 * Fills certificate_item rows from CertificateModel.LTranBean items, showing each record's
 * recipient, receive_time and tx_hash as plain text in three TextViews, and LoadMoreModule adds
 * load-more paging.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.CertificateModel

/*
* 证书列表Adapter
* */
class CertificateAdapter : BaseQuickAdapter<CertificateModel.LTranBean, BaseViewHolder>(R.layout.certificate_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: CertificateModel.LTranBean) {
        holder.setText(R.id.tv_content, item.recipient)
            .setText(R.id.tv_time, item.receive_time)
            .setText(R.id.tv_hash, item.tx_hash)
    }

}
