/*
 * Screen for setting or changing the operation password, confirmed by an SMS code. Tapping send
 * calls SendCode; once the server answers with status "1", time() starts a 60-second countdown. A
 * background Timer fires timing() every second, which posts a message to UIHandler. On the main
 * thread, UIHandler updates the send label and decrements the shared time field. Tapping save
 * validates the inputs and then calls UpdatePwdPay, which closes the screen once the server
 * reports success.
 */
package com.example.xiezang.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_set_pay_pwd.*

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

/**
 * function: 设置操作密码
 */
class SetPayPasswordActivity: BaseActivity(), View.OnClickListener{

    /**
     * Null until the first countdown starts; each call to time() cancels and replaces it.
     */
    private var timer: Timer? = null
    /**
     * Seconds left in the resend countdown: time() resets it to 60 and UIHandler counts it down to
     * 0.
     */
    private var time = 60
    /**
     * Built during field initialisation, so Looper.myLooper() is the looper of the thread creating
     * the activity, and ticks are handled there. The handler holds the activity only weakly and
     * ignores ticks once it has been collected.
     */
    private val handler: UIHandler = UIHandler(WeakReference<SetPayPasswordActivity>(this))

    override fun onDestroy() {
        super.onDestroy()
        // the countdown ends with the screen
        timer?.cancel()
    }

    override fun initLayout(): Int {
        return R.layout.activity_set_pay_pwd
    }


    override fun initData() {
        tv_title!!.text = "修改操作密码"
        // Prefills the phone field from locally stored info under the key "u_sj".
        phone_edit_text!!.text = StorageAppInfoUtil.getInfo("u_sj",context)
    }

    /**
     *  发送短信
     */
    private fun SendCode() {
        val params = OkClient.getParamsInstance().params
        params?.apply {
            put("p_type","4")
        }
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,
                "LoginRegist/SendCodeByUid",
                object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid", context,
                    NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val bean = response!!.body()
                        // Only status "1" counts as sent; any other reply shows no toast and
                        // starts no countdown.
                        if (bean != null && "1" == bean.status) {
                            // 解密
                            EncryptUtil.httpdecrypt(bean.data)
                            ToastUtil.showShort(context,"验证码已发送")
                            // The countdown starts only after the server confirms the code was
                            // sent, not when the button is tapped.
                            time()
                        }
                    }
                })
        }
    }

    /**
     * 修改/设置 操作密码
     */
    private fun UpdatePwdPay(code:String,pwd:String) {
        val params = OkClient.getParamsInstance().params
        params?.apply {
            try {
                // The password is sent as its 16-character MD5 form together with the SMS code
                // under "keyword".
                put("pwd_new", Md5.getMD516(pwd))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        params?.apply {
            put("keyword", code)
        }
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,
                "LoginRegist/UpdatePwdPay",
                object : OkClient.EntityCallBack<NewServiceModel>("UpdatePwdPay", context,
                    NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val bean = response!!.body()
                        if (bean!=null && "1" == bean.status) {
                            // Records locally that an operation password now exists, before the
                            // screen closes.
                            StorageAppInfoUtil.putInfo(context,"flag_pwd","1")
                            ToastUtil.showShort(context, "设置成功")
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * 倒计时
     */
    fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        // Delay 0 makes the first tick immediate, so the label changes as soon as the countdown
        // starts.
        timer = Timer()
        time = 60
        // 每隔1秒刷新一次UI
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread, so it only posts a message and leaves the view to the
                // handler.
                timing()
            }
        }, 0, 1000)
    }


    // 计时
    fun timing() {
        val msg = Message.obtain()
        // 1 is the only message code UIHandler acts on.
        msg.what = 1
        handler.sendMessage(msg)
    }

    private class UIHandler(val mWeakRef: WeakReference<SetPayPasswordActivity>) : Handler(
        Looper.myLooper()!!
    ) {

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    1 -> {
                        // Trace: the first tick shows "60秒后可重发" and leaves 59, the 60th shows
                        // "1秒后可重发" and leaves 0, and the 61st cancels the timer and restores "发送".
                        if (activity.time == 0) {
                            activity.timer!!.cancel()
                            activity.tv_send!!.text = "发送"
                        } else {
                            activity.tv_send!!.text = activity.time.toString() + "秒后可重发"
                            activity.time--
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_send -> {
                SendCode()
            }
            R.id.save_tv -> {
                // The checks run in order (code, password, repeat, match), and the first failure
                // shows its toast and stops.
                if (StringUtil.isEmpty(code_edit_tv!!.text.toString())) {
                    ToastUtil.showShort(context, "验证码不能为空")
                    return
                }
                if (StringUtil.isEmpty(pwd_edit_tv!!.text.toString())) {
                    ToastUtil.showShort(context, "操作密码不能为空")
                    return
                }
                if (StringUtil.isEmpty(pwd_edit_tv1!!.text.toString())) {
                    ToastUtil.showShort(context, "重复密码不能为空")
                    return
                }
                // The two passwords are compared as exact strings, only after both have passed the
                // empty checks.
                if (pwd_edit_tv1!!.text.toString() != pwd_edit_tv!!.text.toString()) {
                    ToastUtil.showShort(context, "两次输入的密码不一致")
                    return
                }

                //设置操作密码
                UpdatePwdPay(code_edit_tv!!.text.toString(),pwd_edit_tv!!.text.toString())
            }
        }

    }

}
