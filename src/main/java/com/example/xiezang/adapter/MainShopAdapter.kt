/*
 * Fills one row of the shop list from a MainShopListModel, and supports loading more rows as the
 * list scrolls. Every call to convert sets the image, title, count, issuer and price, hides or
 * shows the tag views, and styles a status bar according to the state field. Only state "1" shows
 * and starts the countdown view, which uses the time left until open_time. A listener set on the
 * countdown view destroys it when the countdown finishes.
 */
package com.example.xiezang.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.MainShopListModel
import com.example.xiezang.myUtils.DateUtil
import com.example.xiezang.viewone.CustomCountDownTimerView3
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MainShopAdapter : BaseQuickAdapter<MainShopListModel, BaseViewHolder>(R.layout.shop_activity_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MainShopListModel) {
        // The countdown view is looked up once here, because both the state "1" branch and the
        // finish listener below use it.
        val timerView = holder.getView<CustomCountDownTimerView3>(R.id.camera)

        Glide.with(context).load(item.l_pic1).into(holder.getView<QMUIRadiusImageView>(R.id.image1))
        // The count gets a unit suffix and the price gets a currency prefix. The raw model strings
        // are joined as they are, without any number formatting.
        holder.setText(R.id.tv_title,item.l_name)
            .setText(R.id.tv_nums,item.e_num+"份")
            .setText(R.id.tv_shop_name,item.issuer)
            .setText(R.id.tv_NFT_money,"￥"+item.l_danjia)

        // The arrive label is gone only when cateID equals "1", so any other value, including
        // null, shows it.
        holder.setGone(R.id.tv_arrive, item.cateID=="1")
        holder.setImageResource(R.id.iv_type, if (item.display_type == "1") R.mipmap.shop_3d_icon else R.mipmap.shop_2d_icon)
        // The countdown view is gone for every state except "1", so a countdown is only seen in
        // that state.
        holder.setGone(R.id.camera,item.state != "1")

        // Throws if l_tag is null. The tags are hidden first, so a reused row shows only this
        // item's tags; lists of other sizes show none.
        holder.setGone(R.id.tv_tag1, true).setGone(R.id.tv_tag2, true).setGone(R.id.tv_tag3, true)
        // Each branch turns on exactly as many tag views as there are tags, in list order. For
        // example, two tags show tv_tag1 and tv_tag2 and leave tv_tag3 hidden.
        when (item.l_tag!!.size) {
            1 -> {
                holder
                    .setVisible(R.id.tv_tag1,true)
                    .setText(R.id.tv_tag1,item.l_tag!![0])
            }
            2 -> {
                holder
                    .setVisible(R.id.tv_tag1,true)
                    .setVisible(R.id.tv_tag2,true)
                    .setText(R.id.tv_tag1,item.l_tag!![0])
                    .setText(R.id.tv_tag2,item.l_tag!![1])
            }
            3 ->{
                holder
                    .setVisible(R.id.tv_tag1,true)
                    .setVisible(R.id.tv_tag2,true)
                    .setVisible(R.id.tv_tag3,true)
                    .setText(R.id.tv_tag1,item.l_tag!![0])
                    .setText(R.id.tv_tag2,item.l_tag!![1])
                    .setText(R.id.tv_tag3,item.l_tag!![2])
            }
        }
        // A state outside "0" to "4" matches no branch, so the bar keeps the background, icon and
        // text it already had.
        when(item.state){
            "0"->{
                holder.setBackgroundResource(R.id.ll_type,R.drawable.shape_solid_shop_type_35_3)
                holder.setImageResource(R.id.iv_shop_tip,R.mipmap.shop_time_icon)
                    .setText(R.id.tv_tips,item.open_time+"开售")
            }
            "1"->{
                holder.setBackgroundResource(R.id.ll_type,R.drawable.shape_solid_login_corner_35)
                holder.setImageResource(R.id.iv_shop_tip,R.mipmap.shop_time_icon)
                    .setText(R.id.tv_tips,"即将开售")

                // Counts down only when open_time is still ahead; a past time shows zeros, not the
                // count of the item a reused row showed before.
                if (DateUtil.parseDateToLong(item.open_time)>System.currentTimeMillis()){
                    val time = DateUtil.parseDateToLong(item.open_time)-System.currentTimeMillis()
                    // The timer starts with the milliseconds left plus 500. For example, an
                    // open_time 10 s ahead starts it at 10,500 ms.
                    timerView.start(time+500)
                }else{
                    timerView.start(0)
                }


            }
            "2"->{
                holder.setBackgroundResource(R.id.ll_type,R.drawable.shape_solid_shop_type_35_2)
                holder.setImageResource(R.id.iv_shop_tip,R.mipmap.shop_fire_icon)
                    .setText(R.id.tv_tips,"火热抢购中")
            }
            "3"->{
                holder.setBackgroundResource(R.id.ll_type,R.drawable.shape_solid_shop_type_35_4)
                holder.setImageResource(R.id.iv_shop_tip,R.mipmap.shop_tips_icon)
                    .setText(R.id.tv_tips,"已售罄")
            }
            "4"->{
                holder.setBackgroundResource(R.id.ll_type,R.drawable.shape_solid_shop_type_35_5)
                holder.setImageResource(R.id.iv_shop_tip,R.mipmap.shop_tips_icon)
                    .setText(R.id.tv_tips,"已结束")
            }
        }
        // The listener is replaced on every bind, so a reused countdown view only ever holds the
        // listener from its latest bind.
        timerView.setTimerFinishListener(object : CustomCountDownTimerView3.TimerFinishListener{
            override fun onTimerFinish() {
                timerView.destroy()
            }
        })

    }
}
