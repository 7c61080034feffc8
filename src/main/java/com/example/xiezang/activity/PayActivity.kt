/*
 * Shows the payment screen for an unpaid order. Price, product name and an optional deadline come
 * from the launching intent, and the payment methods are fetched from the server into PayAdapter.
 * Tapping a method stores its codeValue in payType and highlights that row. The purchase button
 * then dispatches on payType: "2" starts a WeChat app payment and "3" opens an H5 payment page in
 * X5WebViewActivity. Paying, cancelling through CancelOrder or reaching the deadline posts
 * OrderEvent on EventBus and closes the screen.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.PayAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.OrderEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.RechargeModel
import com.example.xiezang.model.SandeModel
import com.example.xiezang.model.WeiXinModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.DateUtil
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.clickWithTrigger
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.myUtils.wechat.PayListener
import com.example.xiezang.myUtils.wechat.WechatPay
import com.example.xiezang.viewone.CustomCountDownTimerView3
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_pay.*
import org.greenrobot.eventbus.EventBus

/**
 * As the View.OnClickListener, onClick responds to the iv_back and tv_right view ids.
 */
class PayActivity : BaseActivity(),View.OnClickListener{
    /**
     * Payment methods in the order the server returned them; the adapter shows this list, so click
     * positions index straight into it.
     */
    val mList = ArrayList<RechargeModel>()
    var payAdapter = PayAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_pay
    }

    override fun initData() {
        tv_title.text = "确认订单"
        tv_right.visibility = View.VISIBLE
        tv_right.text = "取消订单"
        tv_price.text = intent.getStringExtra("price")
        tv_product_name.text = intent.getStringExtra("name")+" 订单详情 >"
        camera.setTextSize(14f)
        // The countdown starts only when a "time" extra is present and still in the future. For
        // example, a deadline 600000 ms ahead starts the timer with 600500 ms; a missing or past
        // time leaves the timer unstarted.
        if (!StringUtil.isEmpty(intent.getStringExtra("time")) && DateUtil.parseDateToLong(intent.getStringExtra("time"))>System.currentTimeMillis()){
            camera.start(DateUtil.parseDateToLong(intent.getStringExtra("time"))-System.currentTimeMillis()+500)
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = payAdapter
        // The request is asynchronous, so the list stays empty until GetPayModel's reply arrives.
        GetPayModel()
        initListener()
    }


    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        // When the deadline passes, OrderEvent is posted before finishing so that subscribers can
        // refresh their order data.
        camera.setTimerFinishListener(object : CustomCountDownTimerView3.TimerFinishListener {
            override fun onTimerFinish() {
                EventBus.getDefault().post(OrderEvent())
                finish()
                camera.destroy()
            }
        })

        btn_purchase.clickWithTrigger {
            // payType stays empty until a payment row has been tapped, so the button does nothing
            // but warn.
            if (StringUtil.isEmpty(payType)){
                ToastUtil.showShort(context,"请先选择支付方式")
                return@clickWithTrigger
            }
            // Any codeValue other than "2" or "3" is ignored.
            when(payType){
                "2"->{
                    // Without an "id" extra no WeChat request is sent.
                    intent.getStringExtra("id")?.let { it1 -> WxProdPayAPP(it1) }
                }
                "3"->{
                    SanDeOrderPayH5()

                }
            }

        }

        payAdapter.setOnItemClickListener { adapter, view, position ->
            val recharge = mList[position]
            // The !! throws if a server row has no codeValue.
            payType = recharge.codeValue!!
            // Clearing every row first leaves isOpen false on the tapped one, so the toggle always
            // sets it true. At most one row is open, and tapping the open row again keeps it
            // selected.
            for (i in 0 until mList.size){
                mList[i].isOpen = false
            }
            recharge.isOpen = !recharge.isOpen
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs once from initData, so appending to mList here does not create duplicate rows.
     */
    private fun GetPayModel() {
        val params = OkClient.getParamsInstance().params
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,"CoinMall/GetPayModel",object : OkClient.EntityCallBack<NewServiceModel>("GetPayModel",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1"==body.status){
                            // The data field is decrypted with httpdecrypt before being parsed as
                            // an array; a null parse result adds nothing.
                            val listData = JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), RechargeModel::class.java)
                            listData?.let { mList.addAll(it) }
                            payAdapter.setList(mList)
                        }
                    }
                }
            })
        }
    }

    /**
     * Cancels the order in the "id" extra. Only status "1" leads to the toast, the OrderEvent and
     * finish; other statuses get no further handling in this override.
     */
    private fun CancelOrder() {
        val params = OkClient.getParamsInstance().params
        params?.put("o_id", intent.getStringExtra("id"))
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,"CoinMall/CancelOrder",object : OkClient.EntityCallBack<NewServiceModel>("CancelOrder",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1"==body.status){
                            ToastUtil.showShort(this@PayActivity.context,"取消成功")
                            EventBus.getDefault().post(OrderEvent())
                            finish()
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the order id and decrypts the reply into SandeModel, then opens its pay_url in
     * X5WebViewActivity. This screen stays open underneath, so it does not finish or post
     * OrderEvent itself.
     */
    private fun SanDeOrderPayH5() {
        val params = OkClient.getParamsInstance().params
        params?.put("o_id", intent.getStringExtra("id"))
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,"CoinMall/SanDeOrderPayH5",object : OkClient.EntityCallBack<NewServiceModel>("SanDeOrderPayH5",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1"==body.status){
                            val sandeModel = JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), SandeModel::class.java)
                            startActivity(Intent(this@PayActivity.context,X5WebViewActivity::class.java).putExtra("title","杉德支付").putExtra("url",sandeModel.pay_url))
                        }
                    }
                }
            })
        }
    }
    /**
     * Unlike the other requests, this one goes to an absolute URL built from Constant.payUrl and
     * uses EntityCallBack6. Its data is parsed as JSON without httpdecrypt, and the WeChat fields
     * are passed to WechatPay in the order that startWeChatPay takes them.
     */
    private fun WxProdPayAPP(id:String) {
        val params = OkClient.getParamsInstance().params
        params?.put("o_id", id)
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,Constant.payUrl + "WeiPay/WxProdPayAPP.aspx",object : OkClient.EntityCallBack6<NewServiceModel>(context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1"==body.status){
                            val weixinModel = JSONObject.parseObject(body.data, WeiXinModel::class.java)
                            WechatPay.instance.startWeChatPay(weixinModel.appId,
                                    weixinModel.partnerId,weixinModel.prepayId, weixinModel.nonceStr, weixinModel.timeStamp,weixinModel.paySign,object : PayListener{
                                // On an error or a cancel the screen stays open, so the user can
                                // choose a method and pay again.
                                override fun onPayError(s: String?) {
                                    ToastUtil.showShort(this@PayActivity.context, s)
                                }
                                override fun onPaySuccess() {
                                    ToastUtil.showShort(this@PayActivity.context, "购买成功")
                                    EventBus.getDefault().post(OrderEvent())
                                    finish()
                                }
                                override fun onPayCancel() {
                                    ToastUtil.showShort(this@PayActivity.context, "支付取消")
                                }
                            })
                        }
                    }
                }
            })
        }
    }

    /**
     * codeValue of the selected payment method; empty means none is chosen yet.
     */
    private var payType:String=""
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
            R.id.tv_right->{
                CancelOrder()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its finish listener cannot fire after the activity is gone.
        camera.destroy()
        EventBus.getDefault().unregister(this)
    }
}
