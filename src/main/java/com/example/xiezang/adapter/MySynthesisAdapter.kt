/*
 * Fills one row of the synthesis record list, and supports loading more rows. Each bind writes the
 * name, code, count used, time and status text, then loads the item's image into the circular
 * image view.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.MySynthesisModel
import com.example.xiezang.myUtils.GlideUtils
import android.widget.ImageView

class MySynthesisAdapter : BaseQuickAdapter<MySynthesisModel, BaseViewHolder>(R.layout.my_synthesis_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MySynthesisModel) {
        holder.setText(R.id.name,item.name)
            .setText(R.id.tv_code,item.code)
            .setText(R.id.tv_shop_name,"合成消耗NFT："+item.use_nums+"枚")
            .setText(R.id.tv_time,"时间："+item.synt_time)
            .setText(R.id.tv_status,if(item.synt_zt=="0") "合成中" else "合成成功")

        val url: String = item.url
        val view = holder.getView<ImageView>(R.id.circle_image)
        GlideUtils.loadImage(context,url,view)
    }
}
