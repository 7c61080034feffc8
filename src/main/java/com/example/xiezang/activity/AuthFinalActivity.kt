/*
 * Shows a user's verified real name and ID number after authentication. initData sets the title,
 * wires the back button and calls loadData, which posts the shared parameters to
 * UserInfo/GetUserAuthInfo. On status "1" the response's data field is decrypted with
 * EncryptUtil.httpdecrypt and parsed by fastjson into AuthFinalModel. The model's two fields are
 * then written into the matching text views.
 */
package com.example.xiezang.activity

import android.widget.ImageView
import android.widget.TextView
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.AuthFinalModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class AuthFinalActivity : BaseActivity() {//实名信息

    override fun initData() {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = "实名认证成功"

        loadData()

        val ivBack: ImageView = findViewById(R.id.iv_back)
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun loadData() {
        //查看用户实名信息
        val params = OkClient.getParamsInstance().params
        val url = "UserInfo/GetUserAuthInfo"
        val context = context
        // If the parameter holder or context is null, no request is made and the views keep their
        // layout text.
        if(params != null && context!=null) {
            OkClient.getInstance()?.post(params,url,object :OkClient.EntityCallBack<NewServiceModel>("GetUserAuthInfo",context,
                NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) { //成功
                            val info = EncryptUtil.httpdecrypt(it.data)
                            // fastjson maps by property name, so the decrypted JSON keys must
                            // match AuthFinalModel's realName and IdCardNum.
                            val model = info.let { it1 -> JSONObject.parseObject(it1, AuthFinalModel::class.java) }
                            // One TextView variable is reused for both fields.
                            var tv: TextView = findViewById(R.id.tv_name)
                            tv.text = model.realName
                            tv = findViewById(R.id.tv_id_card)
                            tv.text = model.IdCardNum
                        }
                    }
                }
            })
        }
    }


    override fun initLayout(): Int {
        return R.layout.activity_auth_final
    }

}
