/*
 * Tests the two WeChat entry screens by handing them Intents shaped as WeChat sends them, and the
 * pay flow's listener. fromWeChat puts the request or response bundle into the extras, adds the
 * SDK's envelope fields and a checksum computed by the SDK's own channel helper over content,
 * version and package, so the SDK handler accepts the intent. The pay test checks that an answer
 * delivered to the pay entry screen reaches the listener given to startWeChatPay.
 */
package com.example.xiezang.mine

import android.content.Intent
import android.os.Bundle
import com.example.xiezang.activity.LaunchActivity
import com.example.xiezang.myUtils.wechat.PayListener
import com.example.xiezang.myUtils.wechat.WechatPay
import com.example.xiezang.wxapi.WXEntryActivity
import com.example.xiezang.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.tencent.mm.opensdk.channel.a.a as WxChannel

class WeChatTest : MineBase() {

    /** The Intent WeChat hands an app's WeChat screen: the request or answer, in WeChat's signed envelope. */
    private fun fromWeChat(type: Class<*>, fill: (Bundle) -> Unit): Intent {
        // The checksum is computed from content, version and package, so the same three values
        // must go into both the extras and the checksum call.
        val content = "weixin://callback"
        val version = 0x28000000
        return Intent(app, type).putExtras(Bundle().also(fill))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChannel.a(content, version, "com.tencent.mm"))
    }

    @Test
    fun weChatsMessageRequestsReachTheEntryScreen() {
        val shown = start(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java) {
            ShowMessageFromWX.Req().apply { message = WXMediaMessage(WXAppExtendObject().apply { extInfo = "来自微信的邀请" }) }.toBundle(it)
        })
        // A show-message request toasts its extInfo text and finishes the screen; a get-message
        // request starts LaunchActivity.
        assertEquals("来自微信的邀请", toast())
        assertTrue(shown.isFinishing)
        val asked = start(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java) { GetMessageFromWX.Req().toBundle(it) })
        assertStarted(asked, LaunchActivity::class.java)
    }

    @Test
    fun weChatsPayAnswerReachesThePayListener() {
        val heard = mutableListOf<String>()
        val listener = object : PayListener {
            override fun onPaySuccess() { heard += "paid" }
            override fun onPayError(resultStatus: String?) { heard += "error: $resultStatus" }
            override fun onPayCancel() { heard += "cancelled" }
        }
        // Without a WeChat app the call reports its error at once; the later PayResp with errCode
        // 0 still reaches the same listener as a success.
        WechatPay.instance.startWeChatPay("wx-app", "partner", "prepay", "nonce", "1700000000", "sign", listener)
        assertEquals(listOf("error: 未安装微信或者微信版本过低"), heard)
        val entry = start(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java) { PayResp().apply { errCode = 0 }.toBundle(it) })
        assertEquals(listOf("error: 未安装微信或者微信版本过低", "paid"), heard)
        assertTrue(entry.isFinishing)
    }
}
