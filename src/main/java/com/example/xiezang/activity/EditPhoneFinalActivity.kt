/*
 * Final step of changing the bound phone number: the user types a new number, requests a
 * verification code for it, and submits that code together with the number. Click handling checks
 * the inputs before either request is sent. A successful code request starts a 60-second resend
 * countdown: a Timer thread posts a tick every second to a Handler on the main looper, and the
 * Handler updates the send label from the shared time counter. A successful update wipes the
 * stored login info and restarts the app at the login screen, and onDestroy cancels the timer.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_edit_phone_final.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class EditPhoneFinalActivity: BaseActivity(),View.OnClickListener{
    override fun initData() {
        tv_title.text = "修改手机号"
    }

    /**
     * Requests a code for whatever number is in the field when this runs, so onClick's length
     * check is the only guard on it. Only a response with status "1" starts the countdown, so a
     * failed send leaves the label unchanged.
     */
    private fun SendCode(){
        val params = OkClient.getParamsInstance().params
        params?.put("phone", phone_edit_text.text.toString())
        params?.put("p_type", "7")

        context?.let {
            params?.let { it1 ->
                OkClient.getInstance()?.post(it1,
                        "LoginRegist/SendCode",
                        object : OkClient.EntityCallBack<NewServiceModel>("SendCode", it,
                                NewServiceModel::class.java) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                response!!.body()?.let { bean ->
                                    if ("1" == bean.status) {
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
     * Sends the code under the "keyword" key together with the new number. On status "1" the
     * stored key is cleared and LoginActivity replaces the whole task, so the user must sign in
     * again and Back cannot return to these screens.
     */
    private fun UpdatePhone(code:String){
        val params = OkClient.getParamsInstance().params
        params?.put("keyword", code)
        params?.put("phone", phone_edit_text.text.toString())

        context?.let {
            params?.let { it1 ->
                OkClient.getInstance()?.post(it1,
                        "UserInfo/UpdatePhone",
                        object : OkClient.EntityCallBack<NewServiceModel>("UpdatePhone", it,
                                NewServiceModel::class.java) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                response!!.body()?.let { bean ->
                                    if ("1" == bean.status) {
                                        ToastUtil.showShort(context, "修改成功")
                                        StorageAppInfoUtil.clearKey(context)
                                        val intent = Intent(context, LoginActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                    }
                                }
                            }
                        })
            }
        }
    }

    /**
     * A new Timer is created by each time() call and is cancelled either when the count reaches
     * zero or in onDestroy.
     */
    private var timer : Timer? = null

    /**
     * Seconds left before a resend is allowed; time() sets it back to 60 and the handler counts it
     * down.
     */
    private var time = 60

    internal fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        timer = Timer()
        time = 60
        val task1 = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // There is no initial delay, so the first tick shows 60 at once; later ticks follow every
        // 1000 ms on the Timer's own thread.
        timer!!.schedule(task1, 0, 1000)

    }
    /**
     * Runs on the Timer thread, so it touches no views and passes the tick to the handler as a
     * message with what = 1.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    /**
     * Built while the activity is being constructed, so Looper.myLooper() is the main looper. The
     * weak reference keeps the handler and its queued ticks from holding on to the activity.
     */
    private val handler = UIHandler(WeakReference(this))
    private class UIHandler internal constructor(val mWeakRef: WeakReference<EditPhoneFinalActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null && msg.what == 1) {
                // Trace: the ticks at 0 s through 59 s show 60 down to 1. The tick at 60 s finds
                // 0, stops the timer and restores the send label, so the countdown lasts about 60
                // seconds.
                if (activity.time == 0) {
                    activity.timer!!.cancel()
                    activity.tv_send.text = "发送"

                } else {
                    activity.tv_send.text = activity.time.toString() + "秒后可重发"
                    activity.time--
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
        return com.example.xiezang.R.layout.activity_edit_phone_final

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
            R.id.tv_send->{
                // The send button checks only that the number is non-empty and exactly 11
                // characters long; it does not check which characters they are, so any 11
                // characters pass.
                if (StringUtil.isEmpty(phone_edit_text.text.toString())){
                    ToastUtil.showShort(context,"手机号码不能为空")
                    return
                }
                if (phone_edit_text.text.toString().length!=11){
                    ToastUtil.showShort(context,"请输入正确的手机号码")
                    return
                }
                SendCode()
            }
            R.id.save_tv->{
                // Saving repeats both phone checks on its own, because the request uses whatever
                // number is in the field at this moment, not the number the code was sent to.
                if (StringUtil.isEmpty(phone_edit_text.text.toString())){
                    ToastUtil.showShort(context,"手机号码不能为空")
                    return
                }
                if (phone_edit_text.text.toString().length!=11){
                    ToastUtil.showShort(context,"请输入正确的手机号码")
                    return
                }

                // After the phone checks, saving also needs a non-empty code; whether the code is
                // correct is left to the UpdatePhone response.
                if (StringUtil.isEmpty(code_edit_tv.text.toString())){
                    ToastUtil.showShort(context,"验证码不能为空")
                    return
                }
                UpdatePhone(code_edit_tv.text.toString())
            }
        }
    }

}
