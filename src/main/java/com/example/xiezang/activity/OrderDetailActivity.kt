/*
 * Shows the details of one order, fetched by the id passed in the launching intent, and lets the
 * user pay for, cancel or leave it. GetOrderView posts the id, decrypts and parses the reply into
 * orderModel, then fills the layout, with the order status o_zt deciding which buttons, message
 * and countdown appear. CancelOrder posts the same id and, on success, broadcasts an OrderEvent
 * that this activity also receives, so cancelling ends in a fresh GetOrderView. The countdown view
 * named camera ends by refetching as well, and it is destroyed before every refresh and on
 * destroy.
 */
package com.example.xiezang.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.OrderEvent
import com.example.xiezang.model.MyOrderModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.DateUtil
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.CustomCountDownTimerView2
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.act_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts as an empty model and is replaced on each successful fetch, so tapping pay before the
     * first reply sends this empty model's field values to PayActivity.
     */
    var orderModel = MyOrderModel()
    override fun initData() {
        tv_title.text = "订单详情"
        // When the countdown runs out, the timer is torn down and the order is reloaded so the
        // screen shows whatever status the server now reports.
        camera.setTimerFinishListener(object : CustomCountDownTimerView2.TimerFinishListener {
            override fun onTimerFinish() {
                camera.destroy()
                GetOrderView()
            }
        })
        GetOrderView()
    }

    override fun initLayout(): Int {
        return R.layout.act_order_detail
    }

    override fun onStart() {
        super.onStart()

        // onStart can run many times in one lifetime, and EventBus throws if the same subscriber
        // is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        camera.destroy()
        // Unregistered only here, so the activity keeps receiving OrderEvent while stopped in the
        // background.
        EventBus.getDefault().unregister(this);

    }

    private fun GetOrderView() {
        val params = OkClient.getParamsInstance().params
        // The order id comes from the "id" extra; CancelOrder sends the same key, so both calls
        // act on the order this screen was opened for.
        params?.put("o_id", intent.getStringExtra("id"))
        val activity: Activity? = context;

        if (activity != null && params != null) {
            OkClient.getInstance()?.post(params, "CoinMall/GetOrderView", object : OkClient.EntityCallBack<NewServiceModel>("GetOrderView", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val myResponse = response!!.body()
                    if (myResponse != null) {
                        if ("1" == myResponse.status) {

                            // The payload in data is a string that must be decrypted before
                            // fastjson can map it onto MyOrderModel.
                            val httpdecrypt = EncryptUtil.httpdecrypt(myResponse.data)
                            orderModel = JSONObject.parseObject(httpdecrypt, MyOrderModel::class.java)
                            tv_type.text = orderModel.title
                            tv_product_name.text = orderModel.prod_name
                            tv_all_point.text = orderModel.o_dh
                            create_time.text = orderModel.start_date
                            tv_point.text = "￥" + orderModel.prod_money
                            tv_cate.visibility = if (orderModel.cateID == 1) View.GONE else View.VISIBLE
                            // This line shows the locally stored "chain_address" value rather than
                            // anything from the order reply.
                            tv_phone.text = context?.let { StorageAppInfoUtil.getInfo("chain_address", it) }
                            ll_card.visibility = if (orderModel.is_vouc == "1") View.VISIBLE else View.GONE
                            // Status "1" shows pay, countdown and cancel and hides tv_look; any
                            // other status reverses this, with cancel set INVISIBLE so it keeps
                            // its space in the layout.
                            tv_pay.visibility = if (orderModel.o_zt == "1") View.VISIBLE else View.GONE
                            camera.visibility = if (orderModel.o_zt == "1") View.VISIBLE else View.GONE

                            tv_look.visibility = if (orderModel.o_zt == "1") View.GONE else View.VISIBLE
                            tv_cancel.visibility = if (orderModel.o_zt == "1") View.VISIBLE else View.INVISIBLE
                            GlideUtils.loadImage(context, orderModel.prod_pic, iv_product)
                            when (orderModel.o_zt) {
                                "1" -> {
                                    tv_content.text = "已为您锁定该商品，到时未付款将自动关闭订单"
                                    // The countdown only starts while expire_time is still ahead;
                                    // an already expired order shows the message with no timer.
                                    if (DateUtil.parseDateToLong(orderModel.expire_time) > System.currentTimeMillis()) {
                                        // The remaining time is in milliseconds plus 500, so an
                                        // order expiring 10,000 ms from now starts a 10,500 ms
                                        // countdown.
                                        camera.start(DateUtil.parseDateToLong(orderModel.expire_time) - System.currentTimeMillis()+500)
                                    }
                                }
                                "2" -> {
                                    tv_content.text = "订单已付款"
                                }
                                "3" -> {
                                    tv_content.text = "订单已完成"
                                }
                                "4" -> {
                                    tv_content.text = "订单已取消"
                                }
                                else -> {

                                }
                            }
                            // Up to three tags are shown in order; for example two tags fill
                            // tv_tag_1 and tv_tag_2. Any other count, zero included, leaves the
                            // tag views unchanged.
                            when (orderModel.l_tag!!.size) {
                                1 -> {
                                    tv_tag_1.visibility = View.VISIBLE
                                    tv_tag_1.text = orderModel.l_tag!![0]
                                }
                                2 -> {
                                    tv_tag_1.visibility = View.VISIBLE
                                    tv_tag_1.text = orderModel.l_tag!![0]
                                    tv_tag_2.visibility = View.VISIBLE
                                    tv_tag_2.text = orderModel.l_tag!![1]
                                }
                                3 -> {
                                    tv_tag_1.visibility = View.VISIBLE
                                    tv_tag_1.text = orderModel.l_tag!![0]
                                    tv_tag_2.visibility = View.VISIBLE
                                    tv_tag_2.text = orderModel.l_tag!![1]
                                    tv_tag_3.visibility = View.VISIBLE
                                    tv_tag_3.text = orderModel.l_tag!![2]
                                }
                            }
                        }
                    }
                }
            })
        }

    }

    private fun CancelOrder() {
        val params = OkClient.getParamsInstance().params
        params?.put("o_id", intent.getStringExtra("id"))
        val activity: Activity? = context;

        if (activity != null && params != null) {
            OkClient.getInstance()?.post(params, "CoinMall/CancelOrder", object : OkClient.EntityCallBack<NewServiceModel>("CancelOrder", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val myResponse = response!!.body()
                    if (myResponse != null) {
                        if ("1" == myResponse.status) {

                            ToastUtil.showShort(context, "取消成功")
                            // This activity is itself a subscriber, so this post also triggers its
                            // own onEvent, which reloads the order to show the cancelled state.
                            EventBus.getDefault().post(OrderEvent());

                        }
                    }
                }
            })
        }
    }

    /**
     * 接收传递过来的消息，并在主线程中更新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent) {
        // The running countdown is stopped before refetching because GetOrderView may start a new
        // one for the same view.
        camera.destroy()
        GetOrderView()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_cancel -> {
                CancelOrder()
            }
            R.id.tv_pay -> {
                // Hands the loaded order's id, name, price and expiry to the payment screen, so
                // the values come from the last successful fetch.
                startActivity(Intent(context, PayActivity::class.java).putExtra("id", orderModel.o_id).putExtra("name", orderModel.prod_name).putExtra("price", orderModel.prod_money).putExtra("time", orderModel.expire_time))
            }
            R.id.tv_look -> {
                val intent = Intent(context, HomeActivity::class.java)
                intent.putExtra("statuCar", "1")
                // Starts HomeActivity in a fresh task with the existing task cleared, leaving it
                // the only activity on the back stack, and passes "statuCar" as "1".
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }

    }
}
