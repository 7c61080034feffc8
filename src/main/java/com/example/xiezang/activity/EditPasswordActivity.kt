/*
 * Changes the login password. The confirm button checks that the old, new and repeated fields are
 * all non-empty and that the new and repeated values match. If any check fails, a toast appears
 * and nothing is sent. When all checks pass, UpdatePwdLogin posts both passwords as 16-character
 * MD5 hashes. A status of "1" clears the stored key and restarts at the login screen, so the user
 * must sign in again.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.clickWithTrigger
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_edit_password.*

import java.security.NoSuchAlgorithmException

class EditPasswordActivity :BaseActivity(),View.OnClickListener {

    override fun initLayout()= R.layout.activity_edit_password

    override fun initData() {
        tv_title.text="修改登录密码"
        // The checks run in order and stop at the first failure. The mismatch toast can only
        // appear once all three fields are filled.
        btn_confirm.clickWithTrigger {
            if (StringUtil.isEmpty(et_old_password.text.toString())){
                ToastUtil.showShort(context,"原密码不能为空")
                return@clickWithTrigger
            }
            if (StringUtil.isEmpty(et_new_password.text.toString())){
                ToastUtil.showShort(context,"新密码不能为空")
                return@clickWithTrigger
            }
            if (StringUtil.isEmpty(et_again_password.text.toString())){
                ToastUtil.showShort(context,"重复密码不能为空")
                return@clickWithTrigger
            }
            if (et_again_password.text.toString()!=et_new_password.text.toString()){
                ToastUtil.showShort(context,"两次输入的密码不一致")
                return@clickWithTrigger
            }
            UpdatePwdLogin(et_old_password.text.toString(),et_new_password.text.toString())
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
        }
    }
    /**
     * Only hashes are sent, never the typed text. The same Md5.getMD516 call is applied to both
     * the old and the new password.
     */
    private fun UpdatePwdLogin(old:String, newPwd:String) {
        val params = OkClient.getParamsInstance().params
        try {
            params?.put("pwd", Md5.getMD516(old))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        try {
            params?.put("pwd_new", Md5.getMD516(newPwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // If the context or the params object is null, no request is made and nothing is shown.
        context?.let { context ->
            params?.let {
                OkClient.getInstance()
                    ?.post(params, "LoginRegist/UpdatePwdLogin", object : OkClient.EntityCallBack<NewServiceModel?>(
                            "UpdatePwdLogin",
                            context,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel?>?) {
                            super.onSuccess(response)
                            val model = response!!.body()
                            if (null != model) {
                                if ("1" == model.status) {
                                    ToastUtil.showShort(context, "修改成功")
                                    // The stored key is cleared before navigation, so the login
                                    // screen starts without the old session.
                                    StorageAppInfoUtil.clearKey(context)
                                    this@EditPasswordActivity.startActivity(Intent(context, LoginActivity::class.java).apply {
                                        // NEW_TASK together with CLEAR_TASK removes this activity
                                        // and the whole back stack. Pressing back from login
                                        // cannot return to the signed-in screens.
                                        flags= Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    })
                                }
                            }
                        }
                    })
            }
        }
    }
}
