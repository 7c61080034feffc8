/*
 * Receives WeChat callbacks for payments and mini-program launches. onCreate and onNewIntent pass
 * each incoming intent to the WeChat API held by the WechatPay singleton, which calls back onReq
 * or onResp with this activity as handler. Pay results go on to WechatPay.
 */
package com.example.xiezang.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.example.xiezang.myUtils.wechat.WechatPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : FragmentActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the singleton nothing can dispatch the result, so the activity closes at once.
        if (null != WechatPay.instance) {
            if (null != WechatPay.instance.wXApi) {
                WechatPay.instance.wXApi!!.handleIntent(intent, this)
            }
        } else {
            finish()
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the newest WeChat intent rather than the one that created
        // the activity.
        setIntent(intent)
        if (null != WechatPay.instance) {
            WechatPay.instance.wXApi!!.handleIntent(intent, this)
        }
    }

    /**
     * Requests from WeChat are ignored; only responses are handled.
     */
    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(baseResp: BaseResp) {
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (null != WechatPay.instance) {
                // errCode and errStr are handed over unchanged.
                WechatPay.instance.onResp(baseResp.errCode, baseResp.errStr)
                finish()
            }
        } else if (baseResp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // A COMMAND_LAUNCH_WX_MINIPROGRAM response is a WXLaunchMiniProgram.Resp, so the cast holds.
            val launchMiniProResp = baseResp as WXLaunchMiniProgram.Resp
            // extMsg holds data returned by the mini program; it is only logged.
            val extraData = launchMiniProResp.extMsg
            Log.i("lll", "content=$extraData" + launchMiniProResp.errStr + launchMiniProResp.errCode)
        }
    }
}
