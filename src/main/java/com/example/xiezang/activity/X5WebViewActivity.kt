/*
 * Loads the "url" intent extra in an X5 WebView under the "title" extra, and closes itself once a
 * loaded page is the payment success page. initData sets up the WebView before it calls loadUrl,
 * so the first page is already watched, and onDestroy clears the WebView cache.
 */
package com.example.xiezang.activity

import android.view.View
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.OrderEvent
import com.example.xiezang.myUtils.ToastUtil
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus

class X5WebViewActivity: BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_x5
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text=intent.getStringExtra("title")
        findViewById<WebView>(R.id.forum_context).webChromeClient = object : WebChromeClient() {
            //加载完成后检查是否已跳转到支付成功页
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a fully loaded page is checked, and the address test is a substring match,
                // so the success address with a query string added still counts.
                if (newProgress == 100) {
                    val currentUrl = view!!.url;
                    if (currentUrl.contains("http://pay.example/Alipay/Success.aspx")) {
                        ToastUtil.showShort(context, "购买成功")
                        // The OrderEvent is posted on the default EventBus before finish(), so any
                        // subscribers learn of the purchase while this screen closes.
                        EventBus.getDefault().post(OrderEvent())
                        finish()
                    }
                }
            }
        }
        // settingsExtension can be null, so the cutout option is set only when it exists, and any
        // failure there is caught and printed.
        if (findViewById<WebView>(R.id.forum_context)
                .settingsExtension != null
        ) {
            try {
                findViewById<WebView>(R.id.forum_context)
                    .settingsExtension.setDisplayCutoutEnable(true)
            } catch (e: Exception) {
                // The cutout setting is optional; the page loads without it.
                e.printStackTrace()
            }
        }
        // JavaScript is turned on before loadUrl so the page's scripts run from the first load.
        findViewById<WebView>(R.id.forum_context).settings
            .setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.forum_context).loadUrl(
            intent.getStringExtra("url"))
    }
    /**
     * 页面销毁时清除WebView缓存。
     */

    override fun onDestroy() {
        QbSdk.clearAllWebViewCache(this, true)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_back -> {
                finish()
            }
        }
    }
}
