/*
 * Signs a user in by phone number, either with a password or with a verification code requested
 * from the server, then stores the returned profile and opens the home screen. onClick validates
 * the input and calls SendCode or loginPhone. Both post through OkClient and act only when the
 * response status is "1". A successful code request starts a java.util.Timer whose ticks are sent
 * as messages to UIHandler, so the tv_code countdown is drawn on the handler's thread. The fields
 * time, timer and loginType are shared across these paths.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UserInfo
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.ViewUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_login.*

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Seconds left before another code may be requested. time() resets it to 60, and only
     * UIHandler counts it down.
     */
    private var time = 60
    /**
     * Built during construction, so it binds to the looper of the thread that creates the
     * activity. It holds the activity weakly, so a pending tick does not keep a finished screen
     * alive.
     */
    private val handler = UIHandler(WeakReference(this))
    private var timer: Timer? = null
    /**
     * 0 means password login, which sends a hash as pwd. 1 means code login, which sends the code
     * as keyword. tv_type switches between them.
     */
    private var loginType = 0

    override fun onDestroy() {
        super.onDestroy()
        // the countdown ends with the screen
        timer?.cancel()
    }

    override fun initLayout(): Int {
        return R.layout.activity_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The register and forgot-password screens are both started with request code 100. Any OK
        // result fills in the returned phone and clears the old password.
        if (resultCode != RESULT_OK) return
        val phone = data?.getStringExtra("phone")
        et_password.text.clear()
        et_phone.setText(phone)
    }

    override fun initData(){
    }


    /**
     * Only a status of "1" starts the countdown, so a failed request leaves the tv_code label idle
     * and clickable.
     */
    private fun SendCode(phone: String?) {
        var params = OkClient.getParamsInstance().params
        params?.put("phone", phone)
        params?.put("p_type", "2")
        if (params != null) {
            context?.let {
                OkClient.getInstance()?.post(params, "LoginRegist/SendCode", object : OkClient.EntityCallBack<NewServiceModel?>(
                                "SendCode",
                                context,
                                NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                ToastUtil.showShort(context, "验证码已发送")
                                time()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * password holds either the typed password or the typed code. The endpoint, the parameter name
     * and the callback tag all follow loginType.
     */
    private fun loginPhone(phone: String?, password: String) {
        var url = ""
        url = if (loginType == 0) {
            "LoginRegist/UserLogin"  //密码登录
        } else {
            "LoginRegist/UserLoginByCode" //验证码登录
        }
        val params = OkClient.getParamsInstance().params
        params?.put("phone", phone)
        if (loginType == 0) {
            try {
                // In password mode the server gets the result of Md5.getMD516, not the typed text.
                params?.put("pwd", Md5.getMD516(password))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        } else {
            params?.put("keyword", password)
        }
        if (params != null) {
            context?.let {
                OkClient.getInstance()?.post(
                        params, url, object : OkClient.EntityCallBack<NewServiceModel?>(if (loginType == 0) "UserLogin" else "UserLoginByCode",
                        context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                // data arrives encrypted and is decrypted with
                                // EncryptUtil.httpdecrypt before fastjson maps it onto UserInfo.
                                val info = JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data),UserInfo::class.java)
                                val userInfo = info.m_UserInfo
                                // Navigation happens even when m_UserInfo is null; in that case
                                // nothing is stored.
                                userInfo?.let { saveUserData(it) }
                                goMainActivity()
                            }
                        }
                    }
                })
            }
        }
    }


    fun goMainActivity() {
        val intent = Intent()
        intent.setClass(context,HomeActivity::class.java)
        intent.putExtra("fromLogin",true)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(context)
    }

    /**
     * Writes each profile field under its own string key through StorageAppInfoUtil. Code that
     * reads these values back must use the same keys.
     */
    fun saveUserData(item: UserInfo.MUserInfoBean){
        StorageAppInfoUtil.putInfo(context, "uid", item.id)
        StorageAppInfoUtil.putInfo(context, "u_name", item.u_name)
        StorageAppInfoUtil.putInfo(context, "u_headimgurl", item.u_headimgurl)
        StorageAppInfoUtil.putInfo(context, "u_sj", item.u_sj)
        StorageAppInfoUtil.putInfo(context, "u_zh", item.u_zh)
        StorageAppInfoUtil.putInfo(context, "token", item.token)
        StorageAppInfoUtil.putInfo(context, "flag_pwd", item.flag_pwd)
        StorageAppInfoUtil.putInfo(context, "realAuth", item.realAuth)
        StorageAppInfoUtil.putInfo(context, "chain_address", item.chain_address)

    }

    fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        timer = Timer()
        time = 60
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // The first tick fires at once and then every 1000 ms on the timer's own thread. That is
        // why timing() posts a message instead of touching views.
        timer?.schedule(timerTask, 0, 1000)
    }

    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }


    private class UIHandler(val mWeakRef: WeakReference<LoginActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    // Starting from 60, the ticks show 60 down to 1 over sixty seconds. The 61st
                    // tick sees 0, stops the timer and restores the idle label that onClick checks
                    // before sending again.
                    1 -> if (activity.time == 0) {
                        activity.timer?.cancel()
                        activity.findViewById<TextView>(R.id.tv_code).text = "发送验证码"
                    } else {
                        activity.findViewById<TextView>(R.id.tv_code).text = activity.time.toString() + "秒后可重发"
                        activity.time = activity.time - 1
                    }
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_register -> startActivityForResult(Intent(context, RegisterActivity::class.java),100) //注册
            R.id.tv_forget -> startActivityForResult(Intent(context, ForgetPasswordActivity::class.java),100) //忘记密码
            R.id.tv_code -> {
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastUtil.showShort(context, "手机号码不能为空")
                    return
                }
                // The label doubles as the countdown state. Only the idle text allows a new
                // request, so clicks during the countdown do nothing.
                if (tv_code.text == "发送验证码") {
                    SendCode(et_phone.text.toString())
                }
            }
            R.id.tv_type -> {
                if (loginType == 0) {
                    loginType = 1
                    tv_type.text = ("密码登录")
                    // INVISIBLE keeps the hidden field's space in the layout. Clearing the field
                    // being hidden stops stale input from being submitted after switching back.
                    et_password.visibility = View.INVISIBLE
                    ll_code.visibility = View.VISIBLE
                    et_password.text.clear()
                } else {
                    loginType = 0
                    tv_type.text = ("验证码登录")
                    et_password.visibility = View.VISIBLE
                    ll_code.visibility = View.INVISIBLE
                    et_code.text.clear()
                }
            }
            // Checks run in order: phone present, exactly 11 characters, agreement ticked, then
            // the field for the current mode. The first failure shows a toast and stops.
            R.id.tv_login -> { //登录
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastUtil.showShort(context, "手机号码不能为空")
                    return
                }
                if (et_phone.text.toString().length != 11) {
                    ToastUtil.showShort(context, "请输入11位手机号码")
                    return
                }
                if (!checkbox.isChecked){
                    ToastUtil.showShort(context, "请勾选示例平台注册协议")
                    return
                }

                if (loginType == 0) {
                    if (StringUtil.isEmpty(et_password.text.toString())) {
                        ToastUtil.show(context, "请输入密码", 1000)
                        return
                    }
                    loginPhone(et_phone.text.toString(), et_password.text.toString())
                } else {
                    if (StringUtil.isEmpty(et_code.text.toString())) {
                        ToastUtil.show(context, "请输入验证码", 1000)
                        return
                    }
                    loginPhone(et_phone.text.toString(), et_code.text.toString())
                }
            }
        }
    }
}
