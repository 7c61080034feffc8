/*
 * Fills friend_task_list_item rows from FriendTaskModel items with the task name, limit, progress,
 * stock and picture. It also styles the claim button tv_ll from task_flag, and LoadMoreModule adds
 * load-more paging.
 */
package com.example.xiezang.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.FriendTaskModel
import com.example.xiezang.myUtils.GlideUtils

/*
* 好友任务列表Adapter
* */
class FriendTaskAdapter : BaseQuickAdapter<FriendTaskModel, BaseViewHolder>(R.layout.friend_task_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FriendTaskModel) {
        holder.setText(R.id.tv_title, item.task_name)
            .setText(R.id.tv_time, "限量｜${item.nums}")
            .setText(R.id.tv_num, item.progress)
            .setText(R.id.tv_num_all, "/${item.task_rs}")
            .setText(R.id.tv_num_time, "剩余${item.stock}")
        val url = item.task_pic
        val imageview: ImageView = holder.getView<ImageView>(R.id.iv)
        GlideUtils.loadImage(context, url, imageview)
        /* 0:未达标 1:立即领取2:已领取*/
        when (item.task_flag) {
            "0" -> {
                holder.setText(R.id.tv_ll, "未达标")
                holder.setTextColor(R.id.tv_ll, Color.WHITE)
                holder.setBackgroundResource(R.id.tv_ll, R.drawable.shape_solid_gray_corner_35)
            }
            "1" -> {
                holder.setText(R.id.tv_ll, "立即领取")
                holder.setTextColor(R.id.tv_ll, Color.parseColor("#916D36"))
                holder.setBackgroundResource(R.id.tv_ll,R.drawable.shape_solid_yellow_corner_35)
            }
            "2"-> {
                holder.setText(R.id.tv_ll, "已领取")
                holder.setTextColor(R.id.tv_ll, Color.WHITE)
                holder.setBackgroundResource(R.id.tv_ll,
                    R.drawable.shape_solid_dd_corner_35)
            }
        }
    }

}
