/*
 * Handles the reply to the notice-detail request that NoticeDetailActivity posts. The base
 * callback's onSuccess runs first. Then, when the status is "1", the encrypted data field is
 * decrypted with EncryptUtil.httpdecrypt and parsed by fastjson into a NoticeModel. Its title,
 * date and HTML contents are written into the activity's views, and the HTML is wrapped by the
 * activity's getHtmlData before the web view loads it.
 */
package com.example.xiezang.activity

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.NoticeModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

/**
 * Writes the decoded notice into noticeDetailActivity's views.
 */
class GetNoticeDetailCallBack(keyName: String, context: Context, clazz: Class<*>, activity: Activity?,private val noticeDetailActivity : NoticeDetailActivity,params :HttpParams?,) : OkClient.EntityCallBack<NewServiceModel>(keyName, context, clazz) {

    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val result = response!!.body()
        if (result != null) {
            // Only status "1" changes the screen. A null body or any other status leaves the views
            // as they are.
            if ("1" == result.status) {
                val model = JSONObject.parseObject(EncryptUtil.httpdecrypt(result.data),
                    NoticeModel::class.java)
                // tv_title already holds the fixed heading set in initData, so the notice title
                // goes into tv_content.
                noticeDetailActivity.findViewById<TextView>(R.id.tv_content).text = model.title
                noticeDetailActivity.findViewById<TextView>(R.id.tv_time).text = model.createdate
                // contents!! throws a NullPointerException when the notice has no contents, before
                // the web view is touched.
                val body = noticeDetailActivity.getHtmlData(model.contents!!)
                body?.let {
                    // Relative links and image paths in the notice HTML resolve against
                    // Constant.imageUrl.
                    noticeDetailActivity.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                        Constant.imageUrl,
                        body,
                        "text/html",
                        "utf-8",
                        null)
                }
            }
        }
    }

}
