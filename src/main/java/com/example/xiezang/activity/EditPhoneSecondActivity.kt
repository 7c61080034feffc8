/*
 * Middle step of the phone change: it verifies the currently bound number before
 * EditPhoneFinalActivity lets a new one be set. The field is filled from stored info, the code
 * request sends no phone number, and the entered code goes to a check endpoint; status "1" from
 * that check opens the final screen. The resend countdown works as in the final screen: a Timer
 * thread posts a tick every second to a main-looper Handler, which rewrites the send label from
 * the shared time counter until it reaches zero. onDestroy cancels the timer.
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
import kotlinx.android.synthetic.main.activity_edit_phone_second.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class EditPhoneSecondActivity: BaseActivity(),View.OnClickListener{
    override fun initData() {
        tv_title.text = "修改手机号"
        // For display only: SendCode and UpdatePhoneCheck never read this field.
        phone_edit_text.text = StorageAppInfoUtil.getInfo("u_sj", context)
    }

    /**
     * Unlike the final screen, only p_type is added here, so this screen's input does not decide
     * which number receives the code. Status "1" starts the countdown.
     */
    private fun SendCode(){
        val params = OkClient.getParamsInstance().params
        params?.put("p_type", "7")

        context?.let {
            params?.let { it1 ->
                OkClient.getInstance()?.post(it1,
                        "LoginRegist/SendCodeByUid",
                        object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid", it,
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
     * Sends only the code. On status "1" the final screen opens on top of this one, which stays on
     * the back stack; nothing in this method reacts to any other status.
     */
    private fun UpdatePhoneCheck(code:String){
        val params = OkClient.getParamsInstance().params
        params?.put("keyword", code)

        context?.let {
            params?.let { it1 ->
                OkClient.getInstance()?.post(it1,
                        "UserInfo/UpdatePhoneCheck",
                        object : OkClient.EntityCallBack<NewServiceModel>("UpdatePhoneCheck", it,
                                NewServiceModel::class.java) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                response!!.body()?.let { bean ->
                                    if ("1" == bean.status) {
                                        val intent = Intent(context, EditPhoneFinalActivity::class.java)
                                        startActivity(intent)
                                    }
                                }
                            }
                        })
            }
        }
    }

    private var timer : Timer? = null

    private var time = 60

    /**
     * Always resets the count to 60 and replaces the timer, so tapping send during a countdown
     * starts a fresh one once the request succeeds.
     */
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
        timer!!.schedule(task1, 0, 1000)

    }
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    private val handler = UIHandler(WeakReference(this))
    /**
     * Each tick shows the remaining seconds and then counts down by one: 60, 59 … 1 over the first
     * 60 ticks. The 61st tick, about 60 s in, stops the timer and restores the label.
     */
    private class UIHandler internal constructor(val mWeakRef: WeakReference<EditPhoneSecondActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null && msg.what == 1) {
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
        return com.example.xiezang.R.layout.activity_edit_phone_second

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
            R.id.tv_send->{
                // Nothing is checked before sending, because the code request carries no number
                // from this screen.
                SendCode()
            }
            R.id.save_tv->{
                // Only an empty code is rejected here; whether the code is correct is decided by
                // the UpdatePhoneCheck response.
                if (StringUtil.isEmpty(code_edit_tv.text.toString())){
                    ToastUtil.showShort(context,"验证码不能为空")
                    return
                }
                UpdatePhoneCheck(code_edit_tv.text.toString())
            }
        }
    }

}
