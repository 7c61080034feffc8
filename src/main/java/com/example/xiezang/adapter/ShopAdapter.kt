/*
 * Binds a shop item to a row with its name, issuer, quantity and an image loaded through
 * GlideUtils.
 */
package com.example.xiezang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.ShopListModel
import com.example.xiezang.myUtils.GlideUtils

class ShopAdapter :
    BaseQuickAdapter<ShopListModel, BaseViewHolder>(R.layout.item_shopping_mall), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopListModel) {
        holder.setText(R.id.name, item.name).setText(R.id.issuer_textview, item.issuer)
            .setText(R.id.tv_id, "X${item.nums}")
        GlideUtils.loadImage(context, item.url, holder.getView(R.id.circle_image))
    }
}
