/*
 * Shows one notice. initData sets the header and back button and configures the WebView for
 * JavaScript, zoom and single-column fitting. It then posts the "id" extra from the launching
 * intent as doc_id to Index/GetNoticeDetail. GetNoticeDetailCallBack later fills this activity's
 * views and calls getHtmlData to turn the returned fragment into a full page.
 */
package com.example.xiezang.activity

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.okgo.OkClient

class NoticeDetailActivity :BaseActivity(){
    override fun initLayout(): Int {
        return R.layout.activity_notice_detail
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "公告详情"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val webView = findViewById<WebView>(R.id.web_view)
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true //设置是否能够缩放内容
        webSetting.setSupportZoom(true) //能够缩放的前提
        // Together with useWideViewPort, this scales the page so its width fits the screen.
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        //支持自适应屏幕
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // The request is sent only after the WebView settings are applied, so the callback loads
        // content into a configured view.
        GetNoticeDetail()
    }

    /**
     * Example: "<p>hi</p>" becomes the head (viewport meta plus style), then <p>hi</p>, then
     * </body></html>. The style keeps images within the screen width and sets the dark background.
     */
    fun getHtmlData(bodyHTML: String): String { // 将html片段包装成完整的html页面
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}" + " body{background:#0D1220}</style></head><body>"
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }

    private fun GetNoticeDetail(){
        val params = OkClient.getParamsInstance().params
        params?.run {
            put("doc_id", intent.getStringExtra("id"))
        }
        val activity = context
        activity?.let {
            // When params is null, nothing is posted. A null context also skips the request,
            // because let does not run.
            if (params == null) return
            OkClient.getInstance()?.run {
                post(params, "Index/GetNoticeDetail", GetNoticeDetailCallBack("GetNoticeDetail", it, NewServiceModel::class.java ,activity,this@NoticeDetailActivity,params))
            }
        }
    }

}
