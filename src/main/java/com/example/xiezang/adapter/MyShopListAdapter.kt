/*
 * Fills one row of the owned-items list, and supports loading more rows. Each bind sets the name,
 * issuer and code text, then loads the image from the item's url.
 */
package com.example.xiezang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.MyShopListModel
import com.example.xiezang.myUtils.GlideUtils

class MyShopListAdapter : BaseQuickAdapter<MyShopListModel, BaseViewHolder>(R.layout.my_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MyShopListModel) {
        holder.setText(R.id.tv_title,item.name)
            .setText(R.id.tv_shop_name,item.issuer)
            .setText(R.id.tv_NFT_code,item.code)

        // The url is read into a non-null String before GlideUtils loads it into image1.
        val url: String = item.url
        val view = holder.getView<ImageView>(R.id.image1)
        GlideUtils.loadImage(context,url,view)
    }
}
