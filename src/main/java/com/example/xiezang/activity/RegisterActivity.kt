/*
 * Runs the registration screen: a tap on tv_code asks the server to send a code to the entered
 * phone, and a tap on tv_login checks the form and posts the registration. Both requests go
 * through OkClient and act only when the returned status is "1". Once a code has been sent, a
 * java.util.Timer starts. Its task runs on a background thread and only posts messages to
 * UIHandler, which rewrites tv_code and counts time down from 60. A successful registration
 * returns the phone number to the caller as the activity result.
 */
package com.example.xiezang.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

/**
 * 注册
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {
    private var timer: Timer? = null
    /**
     * Seconds left in the resend countdown. time() resets it to 60, and only UIHandler reads and
     * decrements it, so those reads and writes stay on the handler's thread.
     */
    private var time = 60
    /**
     * Android constructs activities on the main thread, so Looper.myLooper() here is the UI
     * looper. The weak reference lets a destroyed activity be collected while messages are still
     * queued.
     */
    private val handler =
        UIHandler(WeakReference(this@RegisterActivity))

    override fun onDestroy() {
        super.onDestroy()
        // the countdown ends with the screen
        timer?.cancel()
    }

    override fun initLayout(): Int {
        return R.layout.activity_register
    }

    override fun initData() {


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_code -> {
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    ToastUtil.showShort(context, "手机号码不能为空")
                } else {
                    // A send is allowed only while the label shows its idle text. During a
                    // countdown it shows the seconds remaining, so taps are ignored until
                    // UIHandler restores the idle text.
                    if (findViewById<TextView>(R.id.tv_code).text == "发送验证码") {
                        SendCode(findViewById<EditText>(R.id.et_phone).text.toString())
                    }
                }
            }
            R.id.tv_register -> {
                finish()
            }
            R.id.tv_login -> {
                // The checks run in order and stop at the first failure, showing one toast: empty
                // phone, phone not 11 characters, empty password, empty code, then the unchecked
                // agreement box. The recommend field may be empty.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    ToastUtil.showShort(context, "手机号码不能为空")
                } else if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
                    ToastUtil.showShort(context, "请输入11位手机号码")
                } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_password).text.toString())) {
                    ToastUtil.show(
                        context,
                        "请输入密码", 1000
                    )
                } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_code).text.toString())) {
                    ToastUtil.show(
                        context,
                        "请输入验证码", 1000
                    )
                } else if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    ToastUtil.showShort(context, "请勾选青禾科技注册协议")
                } else {
                    Register(
                        findViewById<EditText>(R.id.et_phone).text.toString(),
                        findViewById<EditText>(R.id.et_password).text.toString(),
                        findViewById<EditText>(R.id.et_code).text.toString(),
                        findViewById<EditText>(R.id.et_recommend).text.toString()
                    )
                }
            }
        }
    }

    private fun SendCode(phone: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("phone", phone)
        params?.put("p_type", "1")
        val context = context ?: return
        if (params != null) {
            OkClient.getInstance()?.post(
                params,
                "LoginRegist/SendCode",
                object : OkClient.EntityCallBack<NewServiceModel>("SendCode", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val ServiceModel = response!!.body() ?: return
                        // A null body or any other status does nothing here, so the countdown
                        // starts only after the server accepts the request.
                        if ("1" == ServiceModel.status) {
                            EncryptUtil.httpdecrypt(ServiceModel.data)
                            ToastUtil.showShort(this@RegisterActivity.context, "验证码已发送")
                            time()
                        }
                    }
                })
        }
    }

    private fun Register(phone: String, password: String, code: String, recommend: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("phone", phone)
        try {
            // The password is sent as Md5.getMD516 of the input. If that throws
            // NoSuchAlgorithmException, the error is only printed and the request goes out without
            // a pwd entry.
            params?.put("pwd", Md5.getMD516(password))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // keyword carries the verification code, and code carries the recommend field.
        params?.put("keyword", code)
        params?.put("code", recommend)

        val context = context ?: return
        if (params != null) {
            OkClient.getInstance()?.post(
                params,
                "LoginRegist/Register",
                object : OkClient.EntityCallBack<NewServiceModel>("Register", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val ServiceModel = response!!.body() ?: return
                        if ("1" == ServiceModel.status) {
                            ToastUtil.showShort(this@RegisterActivity.context, "注册成功")
                            val intent = Intent()
                            // The caller gets the phone under the "phone" extra with RESULT_OK.
                            // Any other status leaves the screen open with no result set.
                            intent.putExtra("phone", phone)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                })
        }
    }


    fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        timer = Timer()
        time = 60
        val task = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // With delay 0 and period 1000 ms, the first tick fires at once, so the label reads 60
        // immediately and reaches 1 about 59 s later. The 61st tick sees 0, cancels the timer and
        // restores the label.
        timer!!.schedule(task, 0, 1000)
    }

    fun timing() {
        // This runs on the Timer thread, so it touches no views and only posts what=1 to the
        // handler.
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    private class UIHandler(mWeakRef: WeakReference<RegisterActivity>) : Handler(Looper.myLooper()!!) {
        val mWeakRef: WeakReference<RegisterActivity>

        init {
            this.mWeakRef = mWeakRef
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get() ?: return
            if (msg.what == 1) {
                // At 0 the timer stops and the label goes back to the exact text onClick compares
                // against, which allows sending again.
                if (activity.time == 0) {
                    activity.timer!!.cancel()
                    activity.findViewById<TextView>(R.id.tv_code).text =
                        "发送验证码"
                    return
                }
                activity.findViewById<TextView>(R.id.tv_code).text =
                    activity.time.toString() + "秒后可重发"
                activity.time = activity.time - 1
            }
        }
    }
}
