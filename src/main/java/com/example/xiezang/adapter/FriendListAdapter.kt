/*
 * Fills friend_list_item rows from FriendListModel.LUserBean items with the user's u_zh name, an
 * avatar loaded through GlideUtils.loadAvatar and a verification badge, and LoadMoreModule adds
 * load-more paging.
 */
package com.example.xiezang.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.model.FriendListModel
import com.example.xiezang.myUtils.GlideUtils

/*
* 好友列表Adapter
* */
class FriendListAdapter : BaseQuickAdapter<FriendListModel.LUserBean, BaseViewHolder>(R.layout.friend_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FriendListModel.LUserBean) {
        holder.setText(R.id.tv_name, item.u_zh)
        val url = item.u_headimgurl
        val imageview: ImageView = holder.getView<ImageView>(R.id.iv)
        GlideUtils.loadAvatar(context, url, imageview)
        // Only realAuth equal to "1" gives the 已认证 (verified) badge in brown on the auth
        // background. Any other value, null included, shows 未认证 in white on gray. Text, color and
        // background are all set on each bind because rows are recycled.
        holder.setText(R.id.tv_auth, if (item.realAuth=="1") "已认证" else "未认证")
            .setTextColor(R.id.tv_auth, if (item.realAuth=="1") Color.parseColor("#6C2A09") else Color.WHITE )
            .setBackgroundResource(R.id.tv_auth, if (item.realAuth=="1") R.drawable.shape_solid_auth_corner_35 else  R.drawable.shape_solid_gray_corner_35)

    }

}
