/*
 * Binds a recharge option to a row with its name, a Glide-loaded icon and a checkbox.
 */
package com.example.xiezang.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.RechargeModel

class PayAdapter:
    BaseQuickAdapter<RechargeModel, BaseViewHolder>(R.layout.recharge_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RechargeModel) {
        holder.setText(R.id.tv_name, item.codeName)
        Glide.with(context).load(item.imgUrl).into(holder.getView<ImageView>(R.id.icon))
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        // The checkbox is set from isOpen on every bind, so a recycled row never keeps the checked
        // state of the option it showed before.
        checkBox.isChecked = item.isOpen
    }
}
