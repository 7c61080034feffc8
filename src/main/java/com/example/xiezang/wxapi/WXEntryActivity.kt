/*
 * Handles messages arriving from WeChat through the ShareSDK handler base class: a "get message"
 * request brings this app's own launcher activity forward, and a "show message" request toasts the
 * payload's extra info.
 */
package com.example.xiezang.wxapi

import android.content.Context
import android.widget.Toast

import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import cn.sharesdk.wechat.utils.WechatHandlerActivity

class WXEntryActivity : WechatHandlerActivity() {
    override fun onGetMessageFromWXReq(msg: WXMediaMessage) {
        val iLaunchMyself = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(iLaunchMyself)
    }

    override fun onShowMessageFromWXReq(msg: WXMediaMessage) {
        val obj = msg.mediaObject
        // Only app-extend objects carry extInfo; other media types show nothing.
        if (obj is WXAppExtendObject) {
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show()
        }
    }
}
