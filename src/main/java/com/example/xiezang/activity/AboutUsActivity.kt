/*
 * Shows the about screen. initData sets the title and the installed version name. Clicks close the
 * screen, open the user or privacy agreement in X5WebViewActivity with title and url extras, or
 * start a version check. CheckVersion posts type "0" to Index/CheckVersion. A reply with status
 * "1" carries encrypted data: it is decrypted, parsed as a VersionModel and, when that model's
 * status is 1, shown in UpdateDialog.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.dialog.UpdateDialog
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.VersionModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_register -> {//用户协议
                startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                        .putExtra("title", "用户协议")
                        .putExtra("url", Constant.register_url)
                )
            }
            R.id.tv_privacy -> {//隐私协议
                startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                        .putExtra("title", "隐私协议")
                        .putExtra("url", Constant.ruler_url)
                )
            }
            R.id.tv_check_version -> {//检查版本更新
                CheckVersion()
            }
        }
    }

    private fun CheckVersion() {
        // The request body comes from OkClient's shared parameter holder. If the holder is null,
        // no request is sent.
        var params = OkClient.getParamsInstance()?.params
        params?.put("type","0")
        // With a null context, no request is made and nothing happens.
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params,"Index/CheckVersion",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("CheckVersion",it,
                            NewServiceModel::class.java){

                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            var model = response!!.body()
                            // Only a body with status "1" goes on to decryption. Any other status
                            // ends the check without a message.
                            if (model != null && "1" == model.status ){
                                var dec = EncryptUtil.httpdecrypt(model.data)
                                // The decrypted text is parsed into a VersionModel. A status of 1
                                // opens the dialog, and any other value does nothing.
                                var vModel = JSONObject.parseObject(dec,VersionModel::class.java)
                                if (vModel.status == 1) {//弹出更新弹窗
                                    // The dialog receives the note, version, download url,
                                    // force-update flag and other url, and is added under the tag
                                    // "update".
                                    UpdateDialog.getInstance(
                                        vModel.note, vModel.version
                                        , vModel.url, vModel.forceUp
                                        ,vModel.otherUrl
                                    ).show(supportFragmentManager, "update")
                                }
                            }
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {
        tv_title.text = "关于蟹藏"
        // Reads this app's own package info to get the installed versionName, which is shown with
        // a leading "v".
        var packageInfo = context?.packageManager?.getPackageInfo(context?.packageName.toString(), 0)
        tv_version.text = "v${packageInfo?.versionName}"
    }
}
