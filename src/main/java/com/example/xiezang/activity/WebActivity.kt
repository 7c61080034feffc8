/*
 * Shows an activity description screen. init sets up the WebView, then GetNewActiveDesc fetches
 * the description from UserInfo/GetNewActiveDesc. It decrypts the response data into a
 * NoticeModel, puts the title and date into text views, and loads the HTML body into the WebView.
 * Relative links in that HTML resolve against Constant.getImageUrl.
 */
package com.example.xiezang.activity

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.NoticeModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class WebActivity : BaseActivity() {

    private  fun init(){
        findViewById<TextView>(R.id.tv_title).text = "活动说明"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The wide viewport with overview mode and the single-column layout fit the page to the
        // screen width; zoom controls are enabled.
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true//支持js
            builtInZoomControls = true//启用内置缩放控件
            setSupportZoom(true) //支持变焦
            loadWithOverviewMode = true//自适应屏幕
            this.setUseWideViewPort(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }

        GetNewActiveDesc()

    }

    /**
     * Wraps a body fragment in a full page. The viewport meta fixes the width to the device and
     * turns off user scaling, images are capped at 100% width, and the background is dark. The
     * result is never null despite the nullable type.
     */
    fun getHtmlData(bodyHTML: String): String? {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{background:#0D1220}</style></head><body>" + bodyHTML + "</body></html>"
    }

    private fun GetNewActiveDesc(){
        // Only the shared base parameters are sent; this request adds none of its own.
        val params = OkClient.getParamsInstance().params

        val context  = context ?:return
        params?:return
        OkClient.getInstance()?.post(params, "UserInfo/GetNewActiveDesc", object : OkClient.EntityCallBack<NewServiceModel>("GetNewActiveDesc",context,NewServiceModel::class.java){

            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val responseBody:NewServiceModel? = response!!.body()

                if (responseBody != null && "1" == responseBody.status) {

                    val model = JSONObject.parseObject(
                        EncryptUtil.httpdecrypt(responseBody.data),
                        NoticeModel::class.java
                    )

                    findViewById<TextView>(R.id.tv_content).text = model.title
                    findViewById<TextView>(R.id.tv_time).text = model.createdate

                    // contents must be present, because the non-null assertion throws when it is
                    // null.
                    val html = getHtmlData(model.contents!!)
                    html?.let {
                        // The image base URL lets relative src paths in the HTML load; the HTML is
                        // encoded as UTF-8, and the null history URL means no history entry is
                        // created.
                        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                            Constant.getImageUrl(), it,
                            "text/html", "utf-8", null
                        )
                    }
                }

            }
        })

    }

    override fun initLayout(): Int = R.layout.activity_notice_detail

    override fun initData() {
        init()
    }
}
