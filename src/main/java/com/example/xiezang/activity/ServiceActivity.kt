/*
 * Shows the customer-service QR code and lets the user save it to the gallery. initData sets the
 * title and posts a request with no added parameters. When the status is "1", the decrypted data
 * is parsed as a ServiceCodeModel and its qrcode is loaded into iv_code with Glide. A tap on
 * tv_save first requires PermissionUtil.ALL to pass, then renders the ll_code layout to a bitmap
 * and writes it as a JPEG through MediaStore.
 */
package com.example.xiezang.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.ServiceCodeModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.PermissionUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.io.IOException

/**
 * 联系客服
 */
class ServiceActivity : BaseActivity(), View.OnClickListener {


    override fun initData() {
        val tv_title:TextView=findViewById<TextView>(R.id.tv_title)
        tv_title.text="联系客服"
        GetCustomerService()
    }

    private fun GetCustomerService(){
        val params = OkClient.getParamsInstance().params
        val context = context ?: return
        if (params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/GetCustomerService",
                object : OkClient.EntityCallBack<NewServiceModel>("GetCustomerService", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val ServiceModel = response!!.body() ?: return
                        if ("1" == ServiceModel.status) {
                            // The data arrives encrypted, so it is decrypted before fastjson
                            // parses it. A null body or any other status leaves iv_code untouched.
                            val codeModel = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(ServiceModel.data),
                                ServiceCodeModel::class.java
                            )

                            GlideUtils.loadImage(this@ServiceActivity.context,codeModel.qrcode,this@ServiceActivity.findViewById<ImageView>(R.id.iv_code))
                        }
                    }
                })
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_service
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.tv_save -> {
                // Without the permissions the tap ends here, and nothing saves automatically once
                // they are granted.
                if (!PermissionUtil.ALL(context)) {
                    return
                }
                try {
                    saveImage()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun saveImage() {
         val view = findViewById<LinearLayout>(R.id.ll_code)
        // The drawing cache captures ll_code as it is currently drawn, so the saved picture is
        // that container on screen, not the downloaded qrcode file.
        view.isDrawingCacheEnabled = true;
        view.buildDrawingCache();
        val bitmap: Bitmap = view.getDrawingCache()
        val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val imageDetails = ContentValues()
        // With empty ContentValues, MediaStore chooses the name and other defaults. A null Uri
        // means no row could be created, so nothing is written.
        val collection = context?.contentResolver?.insert(imageCollection, imageDetails)
        if (collection == null) {
            ToastUtil.showShort(context, "保存失败！")
            return
        }
        context?.contentResolver?.openOutputStream(collection).use {
            // Writes at JPEG quality 90. The toast shows only whether compress reported success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                ToastUtil.showShort(context, "保存成功！")
            } else {
                ToastUtil.showShort(context, "保存失败！")
            }
        }
    }
}
