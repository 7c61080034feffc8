/*
 * Starts a WeChat app payment and relays its result to a caller's PayListener through one shared
 * instance. startWeChatPay stores the listener, creates and registers the API for the app id,
 * checks that WeChat is present and new enough, then sends a PayReq built from the caller-supplied
 * fields. The result comes back later through onResp, which maps the SDK error code to one
 * listener call and then drops the listener, so each startWeChatPay gets at most one callback.
 */
package com.example.xiezang.myUtils.wechat

import android.util.Log

import com.example.xiezang.MyApplication
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WechatPay private constructor() {
    var wXApi: IWXAPI? = null
        private set
    private var mPayListener: PayListener? = null

    companion object {

        private var wechatPay: WechatPay? = null

        val instance: WechatPay
            get() {
                // The singleton is created lazily, and the null check is repeated inside the lock
                // so a thread that waited on it does not build a second instance.
                if (wechatPay == null) {
                    synchronized(WechatPay::class.java) {
                        if (wechatPay == null) {
                            wechatPay = WechatPay()
                        }
                    }

                }
                return wechatPay!!
            }
    }

    fun init(appId: String?) {
        wXApi = WXAPIFactory.createWXAPI(MyApplication.instance().getContext(), null)
        wXApi!!.registerApp(appId)
    }


    fun startWeChatPay(appId: String?, partnerId: String?, prepayId: String?, nonceStr: String?, timeStamp: String?, sign: String?, listener: PayListener?) {
        mPayListener = listener
        // init must run before checkWx, which reads wXApi; it rebuilds and re-registers the API on
        // every payment.
        init(appId)
        if (!checkWx()) {
            listener?.onPayError("未安装微信或者微信版本过低")
            return
        }
        val req = PayReq()
        //应用appId
        req.appId = appId
        // 商户id
        req.partnerId = partnerId
        //预支id
        req.prepayId = prepayId
        //暂填写固定值Sign=WXPay
        req.packageValue = "Sign=WXPay"
        //随机字符串
        req.nonceStr = nonceStr
        //时间戳
        req.timeStamp = timeStamp
        //签名
        req.sign = sign
        //额外扩展参数
        req.extData = "app data"
        wXApi!!.sendReq(req)
    }


    /** 处理返回结果
     * @param errCode
     * * 0 成功       展示成功页面
     * * -1 错误      可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。
     * * -2 用户取消   无需处理。发生场景：用户不支付了，点击取消，返回APP。
     */
    fun onResp(errCode: Int, message: String?) {
        Log.i("lll", "code=" + errCode + "message=" + message)
        // Codes other than these three produce no callback, yet the listener is still cleared
        // below.
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> mPayListener!!.onPaySuccess()
            BaseResp.ErrCode.ERR_COMM -> mPayListener!!.onPayError(message)
            BaseResp.ErrCode.ERR_USER_CANCEL -> mPayListener!!.onPayCancel()
        }
        mPayListener = null
    }


    private fun checkWx(): Boolean {
        // Passes only if the WeChat package is found in the installed list, the SDK also reports
        // it installed, and its supported API level reaches the payment minimum.
        return if (isWeixinAvilible) {
            if (wXApi!!.isWXAppInstalled) {
                wXApi!!.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
            } else {
                false
            }
        } else {
            false
        }
    }


    private val isWeixinAvilible: Boolean
        get() = appIsAvilible("com.tencent.mm")


    private fun appIsAvilible(packageName: String): Boolean {
        val packageManager = MyApplication.instance().packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName == packageName)
                    return true
            }
        }
        return false
    }
}
