/*
 * Binds one order to a row of a load-more list, and the status code o_zt decides how the row
 * looks. Status "1" shows a countdown to expire_time and hides the order date and status label.
 * Every other status shows the date, and statuses "2" to "4" also show a colored status label. Up
 * to three tag labels come from l_tag, and Glide loads the product image.
 */
package com.example.xiezang.adapter

import android.graphics.Color
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.MyOrderModel
import com.example.xiezang.myUtils.DateUtil
import com.example.xiezang.viewone.CustomCountDownTimerView3
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class OrderListAdapter :
    BaseQuickAdapter<MyOrderModel, BaseViewHolder>(R.layout.order_list_item), LoadMoreModule {
    /**
     * Runs on each bind of a row, recycled rows included, so every view that depends on the order
     * is set or hidden again here.
     */
    override fun convert(holder: BaseViewHolder, item: MyOrderModel) {
        // The view with id camera is the countdown timer, and it is shown only for status "1".
        val timerView = holder.getView<CustomCountDownTimerView3>(R.id.camera)
        holder.setText(
            R.id.tv_tips, if (item.o_zt == "1") {
                "距离结束剩余"
            } else {
                "下单时间"
            }
        )
            .setText(R.id.payment_textview, item.prod_name)
            .setText(R.id.datetime_textview, item.create_date)
            .setText(R.id.tv_number, "订单号：${item.o_dh}")
            .setText(R.id.price_textview, "￥${item.prod_money}")
        // Glide loads prod_pic into the rounded image in the background, so binding does not wait
        // for the picture.
        Glide.with(context).load(item.prod_pic).into(holder.getView<QMUIRadiusImageView>(R.id.iv_pic))
        // The tv_tag label is hidden only when cateID equals 1.
        holder.setGone(R.id.tv_tag, item.cateID == 1)
        // These four calls split the row two ways. With status "1" the date and status label are
        // hidden and daojishi and the timer are shown; with any other status it is the reverse.
        holder.setGone(R.id.datetime_textview, item.o_zt == "1")
        holder.setGone(R.id.number_textview, item.o_zt == "1")
        holder.setGone(R.id.daojishi, item.o_zt != "1")
        holder.setGone(R.id.camera, item.o_zt != "1")
        // Status values other than "1" to "4" set no status text or color here, so the label keeps
        // what the layout or an earlier bind left.
        when (item.o_zt) {
            "1" -> {
                timerView.setTextSize(12F)
                // The timer counts down only while expire_time is still ahead; an order already past
                // expiry shows zeros, not the count of the order a reused row showed before.
                if (DateUtil.parseDateToLong(item.expire_time) > System.currentTimeMillis()) {
                    // For example, with 29,800 ms left before expire_time, the timer starts at
                    // 30,300 ms, because half a second is added to the remaining time.
                    timerView.start(
                        DateUtil.parseDateToLong(item.expire_time) - System.currentTimeMillis() + 500
                    )
                } else {
                    timerView.start(0)
                }
            }
            "2" -> {
                //已付款
                holder.setText(R.id.number_textview, "已付款")
                // Paid and finished orders share the same blue label color; only the text differs.
                holder.setTextColor(R.id.number_textview, Color.parseColor("#0058FF"))
            }
            "3" -> {
                //已完成
                holder.setText(R.id.number_textview, "已完成")
                holder.setTextColor(R.id.number_textview, Color.parseColor("#0058FF"))

            }
            "4" -> {
                //已取消
                holder.setText(R.id.number_textview, "已取消")
                // A cancelled order's label is drawn in white.
                holder.setTextColor(R.id.number_textview, Color.parseColor("#FFFFFF"))
            }

        }
        // l_tag must not be null here, or the !! throws. The tags are hidden first, so a reused
        // row shows only this order's tags; sizes other than 1 to 3 show none.
        holder.setGone(R.id.img1, true).setGone(R.id.img2, true).setGone(R.id.img3, true)
        // The size sets how many labels are shown, filled in order from the first entries of
        // l_tag. For example, two tags fill img1 and img2 and leave img3 hidden.
        when (item.l_tag!!.size) {
            3 -> {
                holder.setVisible(R.id.img1, true).setVisible(R.id.img2, true)
                    .setVisible(R.id.img3, true)
                    .setText(R.id.img1, item.l_tag!![0])
                    .setText(R.id.img2, item.l_tag!![1])
                    .setText(R.id.img3, item.l_tag!![2])
            }
            2 -> {
                holder.setVisible(R.id.img1, true).setVisible(R.id.img2, true)
                    .setText(R.id.img1, item.l_tag!![0]).setText(R.id.img2, item.l_tag!![1])
            }
            1 -> {
                holder.setVisible(R.id.img1, true).setText(R.id.img1, item.l_tag!![0])
            }
        }
        // When the countdown ends, the listener tears the timer down. The listener is set again on
        // every bind, after start has already been called above.
        timerView.setTimerFinishListener {
            timerView.destroy()
        }
    }
}
