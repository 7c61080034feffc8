/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code
 * from the server, then submits the code with a new password. Clicks go through onClick, which
 * checks that the fields are non-empty before calling SendCode or ForgetPwdLogin. Each of those
 * posts a parameter map through OkClient and acts only when the response status is "1". A
 * successful code request starts a one-second Timer whose ticks are passed as messages to a
 * Handler, and that Handler counts the shared time field down on the send button. A successful
 * reset hands the phone number back to the caller and closes the screen.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

class ForgetPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun initData() {
        val title = findViewById<View>(R.id.tv_title) as TextView
        title.text = "忘记密码"
    }



    /**
     * The checks run in field order and stop at the first empty one with a toast, so no request is
     * sent until every field it needs has text.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.com_back_iv -> finish()
            //发送验证码
            R.id.tv_send -> {
                if (StringUtil.isEmpty((findViewById<View>(R.id.et_phone) as EditText).text.toString())) {
                    ToastUtil.showShort(context, "手机号不能为空")
                    return
                }
            SendCode((findViewById<View>(R.id.et_phone) as EditText).text.toString())
            }
            //保存
            R.id.save_tv -> {
                if (StringUtil.isEmpty((findViewById<View>(R.id.et_phone) as EditText).text.toString())) {
                    ToastUtil.showShort(context, "手机号不能为空")
                    return
                }
                if (StringUtil.isEmpty((findViewById<View>(R.id.et_code) as EditText).text.toString())) {
                    ToastUtil.showShort(context, "验证码不能为空")
                    return
                }
                if (StringUtil.isEmpty((findViewById<View>(R.id.et_password) as EditText).text.toString())) {
                    ToastUtil.showShort(context, "密码不能为空")
                    return
                }
                ForgetPwdLogin((findViewById<View>(R.id.et_phone) as EditText).text.toString(), (findViewById<View>(R.id.et_code) as EditText).text.toString(), (findViewById<View>(R.id.et_password) as EditText).text.toString())
            }
            else -> {
            }
        }
    }

    /**
     * 发送验证码接口
     */
    private fun SendCode(phone: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("p_type", "3")
        params?.put("phone", phone)


        // The request is posted only when both context and params are non-null; otherwise the
        // click does nothing.
        context?.let { context ->
            params?.run {
                OkClient.getInstance()?.post(this, "LoginRegist/SendCode", object : OkClient.EntityCallBack<NewServiceModel>("SendCode", context, NewServiceModel::class.java) {

                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (null != model) {
                            // Any status other than "1" leaves the countdown unstarted here, so
                            // the user can tap send again at once.
                            if ("1" == model.status) {
                                ToastUtil.showShort(this@ForgetPasswordActivity.context, "验证码已发送")
                                time()
                            }
                        }
                    }
                })
            }
        }

    }

    /**
     * 重置登录密码接口
     */
    private fun ForgetPwdLogin(phone: String, code: String, password: String) {
        val params = OkClient.getParamsInstance().params
        try {
            // The password is sent as an Md5.getMD516 digest. If that throws
            // NoSuchAlgorithmException, the trace is printed and pwd_new is not added, but the
            // request below is still built and sent.
            params?.put("pwd_new", Md5.getMD516(password))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        params?.put("keyword", code)
        params?.put("phone", phone)

        context?.let { context ->
            params?.run {
                OkClient.getInstance()?.post(this, "LoginRegist/ForgetPwdLogin", object : OkClient.EntityCallBack<NewServiceModel>("ForgetPwdLogin", context, NewServiceModel::class.java) {

                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (null != model) {
                            if ("1" == model.status) {
                                ToastUtil.showShort(this@ForgetPasswordActivity.context, "设置成功")
                                // The caller receives RESULT_OK with the phone number under the
                                // "phone" extra.
                                setResult(RESULT_OK, Intent().putExtra("phone", phone))
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }


    /**
     * 倒计时
     */
    private var timer: Timer? = null
    /**
     * Seconds left before a resend, read and decremented only inside UIHandler.handleMessage.
     */
    private var time = 60
    internal fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        timer = Timer()
        time = 60
        // With a zero delay the first tick fires at once, then every 1000 ms. Starting from 60,
        // the label shows 60 down to 1 over the first 60 ticks, and the 61st tick, about 60
        // seconds in, finds time at 0 and restores the label.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                timing()
            }
        }, 0, (1 * 1000).toLong())
    }

    /**
     * This runs on the Timer's background thread, so it only posts a message and leaves all view
     * changes to the handler.
     */
    fun timing() {
        val msg = Message.obtain()
        msg.what = 1
        handler.sendMessage(msg)
    }

    /**
     * The handler holds the activity weakly, so queued messages do not keep a finished activity
     * reachable. Ticks that arrive after it is collected are dropped.
     */
    private val handler: UIHandler = UIHandler(WeakReference(this@ForgetPasswordActivity))

    /**
     * The Handler is bound to the looper of the thread that constructs the activity, which is the
     * one whose views it updates.
     */
    private class UIHandler(val mWeakRef: WeakReference<ForgetPasswordActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (null != activity) {
                when (msg.what) {
                    1 -> {
                        // At zero the timer is cancelled before the label reset, so no further
                        // ticks are queued.
                        if (activity.time == 0) {
                            activity.timer!!.cancel()
                            (activity.findViewById<View>(R.id.tv_send) as TextView).text = "发送"
                        } else {
                            (activity.findViewById<View>(R.id.tv_send) as TextView).text = activity.time.toString() + "秒后可重发"
                            activity.time--
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the countdown ends with the screen
        timer?.cancel()
    }

    override fun initLayout(): Int {
        return R.layout.activity_forget_password
    }
}
