/*
 * Collects a user's real-name data and submits it to the server in two steps: the name, ID number,
 * bank card number, bank-reserved phone and an SMS code. The send button first checks that the
 * name and ID are filled in, then calls RealIdAuthCheck. If that succeeds it calls SendCode, and
 * if that succeeds it starts the 60-second countdown in time(). A Timer thread calls timing()
 * every second, which posts a message to UIHandler on the activity's own thread, where the send
 * label is rewritten and the shared time field is decremented. The confirm button validates all
 * fields locally, then RealIdAuth submits them, records the result in storage, posts AuthEvent and
 * closes the screen.
 */
package com.example.xiezang.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.AuthEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.Utils
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class AuthActivity : BaseActivity(), View.OnClickListener  {//实名信息

    //60秒
    private var time = 60

    //修改倒计时文案
    private val handler = UIHandler(WeakReference(this))

    /**
     * Current countdown timer, or null before the first code is sent; replaced on each resend and
     * cancelled in onDestroy.
     */
    private var timer: Timer? = null

    override fun initData() {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = "实名认证"

        val tvPhone: TextView = findViewById(R.id.tv_phone)
        // The number shown is read from local storage under "u_sj"; no field on this screen
        // changes it.
        tvPhone.text = "短信接收手机号:"+StorageAppInfoUtil.getInfo("u_sj",context)

        //监听输入框内容
        val etName: EditText = findViewById(R.id.et_name)
        // All five fields share the same watcher body, so any edit in any of them re-runs
        // TextChange and re-evaluates whether confirm is enabled.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TextChange()
            }
        })

        val etIdCard: EditText = findViewById(R.id.et_id_card)
        etIdCard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TextChange()
            }
        })

        val etBankNumber: EditText = findViewById(R.id.et_bank_number)
        etBankNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TextChange()
            }
        })

        val etBankPhone: EditText = findViewById(R.id.et_bank_phone)
        etBankPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TextChange()
            }
        })

        val etCode: EditText = findViewById(R.id.et_code)
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TextChange()
            }
        })
    }


    override fun onClick(v: View?) {
        // v may be null; the safe call then matches no branch and the click is ignored.
        when(v?.id){
            //返回键
            R.id.iv_back-> {
                finish()
            }
            //发送验证码
            R.id.tv_send -> {
                val etName: EditText = findViewById(R.id.et_name)

                //判断是否输入姓名
                if(StringUtil.isEmpty(etName.text.toString())){
                    ToastUtil.showShort(context, "姓名不能为空")
                    return
                }


                val etIdCard: EditText = findViewById(R.id.et_id_card)

                //判断是否输入身份证号
                if(StringUtil.isEmpty(etIdCard.text.toString())){
                    ToastUtil.showShort(context, "身份证号不能为空")
                    return
                }

                //校验实名信息，通过后发送验证码
                RealIdAuthCheck()
            }
            //提交
            R.id.btn_confirm -> {
                val etName: EditText = findViewById(R.id.et_name)
                // Checks run in this order and stop at the first failure, so one toast shows at a
                // time; for example a 17-character ID shows the ID message even if the code is
                // also wrong.
                if(!Utils.isChinese(etName.text.toString())){
                    ToastUtil.showShort(context, "请输入正确的姓名")
                    return
                }


                val etIdCard: EditText = findViewById(R.id.et_id_card)
                //判断身份证号长度是否正确
                if(etIdCard.text.toString().length != 18){
                    ToastUtil.showShort(context, "请输入正确的身份证号码")
                    return
                }


                val etBankPhone: EditText = findViewById(R.id.et_bank_phone)
                //判断手机号长度是否正确
                if(etBankPhone.text.toString().length != 11){
                    ToastUtil.showShort(context, "请输入正确的预留手机号")
                    return
                }

                val etCode: EditText = findViewById(R.id.et_code)
                //判断验证码长度是否正确
                if(etCode.text.toString().length != 6){
                    ToastUtil.showShort(context, "请输入正确的验证码")
                    return
                }

                //调用接口
                RealIdAuth()
            }
        }
    }

    //实名认证
    private fun RealIdAuth() {
        // Parameters come from a shared OkClient holder; each put is guarded because the holder
        // may be null, in which case nothing is posted.
        var params = OkClient.getParamsInstance().params
        if(params!=null){
            val etIdCard: EditText = findViewById(R.id.et_id_card)
            params.put("IdCardNum", etIdCard.text.toString())
        }

        if(params!=null){
            val etName: EditText = findViewById(R.id.et_name)
            params.put("realName", etName.text.toString())
        }

        if(params!=null){
            val etBankNumber: EditText = findViewById(R.id.et_bank_number)
            params.put("bankCardID", etBankNumber.text.toString())
        }

        if(params!=null){
            val etBankPhone: EditText = findViewById(R.id.et_bank_phone)
            params.put("cardPhone", etBankPhone.text.toString())
        }

        if(params!=null){
            val etCode: EditText = findViewById(R.id.et_code)
            params.put("keyword", etCode.text.toString())
        }

        val url = "UserInfo/RealIdAuth"
        val context = context
        // The property is copied into a local so the null check and the callback use the same
        // value.
        if(params!=null && context!=null){
            OkClient.getInstance()?.post(params,url,object : OkClient.EntityCallBack<NewServiceModel>("RealIdAuth",context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // Only status "1" is acted on here; any other status or a null body leaves the
                    // screen open with no further action in this method.
                    response!!.body()?.let {
                        if ("1" == it.status) { //成功
                            // Persists "realAuth" as "1" and posts AuthEvent to EventBus
                            // subscribers before the activity finishes.
                            StorageAppInfoUtil.putInfo(context, "realAuth", "1")
                            ToastUtil.showShort(context, "认证成功")
                            EventBus.getDefault().post(AuthEvent())
                            finish()
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // the countdown ends with the screen
        timer?.cancel()
    }

    //校验实名信息
    private fun RealIdAuthCheck() {
        // Sends only the ID number and name for a server-side check before any code is requested.
        var params = OkClient.getParamsInstance().params
        if(params!=null){
            val etIdCard: EditText = findViewById(R.id.et_id_card)
            params.put("IdCardNum", etIdCard.text.toString())  //身份证号码
        }

        if(params!=null){
            val etName: EditText = findViewById(R.id.et_name)
            params.put("realName", etName.text.toString())
        }

        val url = "UserInfo/RealIdAuthCheck"
        val context = context
        if(params!=null && context!=null){
            OkClient.getInstance()?.post(params,url,object : OkClient.EntityCallBack<NewServiceModel>("RealIdAuthCheck",context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) { //成功
                            val tvSend: TextView = findViewById(R.id.tv_send)
                            // The label reads "发送" only when no countdown is running, because
                            // UIHandler replaces it while counting and restores it at 0; a check
                            // that succeeds mid-countdown therefore sends nothing.
                            if(tvSend.text == "发送"){
                                SendCode()
                            }
                        }
                    }
                }
            })
        }
    }

    //发送实名认证验证码
    internal fun SendCode() {

        // Only p_type is added; no phone number or other field from this screen is sent.
        var params = OkClient.getParamsInstance().params
        if(params!=null){
            //p_type：验证码类型，5为实名认证验证码
            params.put("p_type", "5")
        }

        val url = "LoginRegist/SendCodeByUid"
        val context = context
        if(params!=null && context!=null){
            OkClient.getInstance()?.post(params,url,object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid",context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) { //成功
                            ToastUtil.showShort(context, "验证码已发送")
                            // The countdown starts only after the server accepts the send, so a
                            // failed send leaves the label unchanged.
                            time()
                        }
                    }
                }
            })
        }
    }

    /**
     * Enables confirm only when all five fields are non-empty; that path returns early, and any
     * empty field falls through to disabling it with the gray background.
     */
    private fun TextChange() {
        //判断所有输入框内容，是否有为空的情况
        val etName: EditText = findViewById(R.id.et_name)
        if(!StringUtil.isEmpty(etName.text.toString())){
            val etIdCard: EditText = findViewById(R.id.et_id_card)
            if(!StringUtil.isEmpty(etIdCard.text.toString())){
                val etBankNumber: EditText = findViewById(R.id.et_bank_number)
                if(!StringUtil.isEmpty(etBankNumber.text.toString())){
                    val etBankPhone: EditText = findViewById(R.id.et_bank_phone)
                    if(!StringUtil.isEmpty(etBankPhone.text.toString())){
                        val etCode: EditText = findViewById(R.id.et_code)
                        if(!StringUtil.isEmpty(etCode.text.toString())){
                            val btnConfirm: TextView = findViewById(R.id.btn_confirm)
                            btnConfirm.isClickable = true
                            btnConfirm.setBackgroundResource(R.drawable.shape_solid_login_corner_35)
                            return
                        }
                    }
                }
            }
        }
        val btnConfirm: TextView = findViewById(R.id.btn_confirm)
        btnConfirm.isClickable = false
        btnConfirm.setBackgroundResource(R.drawable.shape_solid_gray_corner_35)
    }

    /**
     * Restarts the countdown from 60 on every successful send.
     */
    internal fun time() {
        // a resend during the countdown must not leave the previous timer running
        timer?.cancel()
        // A cancelled Timer cannot schedule new tasks, so a fresh one is created each time.
        timer = Timer()
        time = 60
        // The task runs on the Timer's own background thread, so it only calls timing() rather
        // than touching views.
        val task = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        //多少毫秒之后执行  多少毫秒之后不断执行
        timer!!.schedule(task, 0, 1000)
    }

    /**
     * Runs on the timer thread; Message.obtain takes a pooled message, and what = 1 is the only
     * code UIHandler acts on.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    /**
     * The handler is built while the activity is constructed, so myLooper() is that thread's
     * looper and handleMessage runs where the views can be changed; the !! throws if the thread
     * has no looper.
     */
    private class UIHandler(val mWeakRef: WeakReference<AuthActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    // Trace: the first tick, sent immediately, shows "60秒后可重发" and sets time to
                    // 59; the tick about 60 s later finds 0, stops the timer and restores "发送", so
                    // 60 labels are shown, from 60 down to 1.
                    1 -> if (activity.time == 0) {
                        activity.timer!!.cancel()
                        val btnSend: TextView = activity.findViewById(R.id.tv_send)
                        btnSend.text = "发送"
                    } else {
                        val btnSend: TextView = activity.findViewById(R.id.tv_send)
                        btnSend.text = activity.time.toString() + "秒后可重发"
                        activity.time = activity.time - 1
                    }
                }
            }
        }
    }

    /**
     * Layout resource for this screen, returned to BaseActivity.
     */
    override fun initLayout(): Int {
        return R.layout.activity_auth
    }

}
