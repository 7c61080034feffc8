/*
 * Shows one coin-mall product's detail screen. initData sets up the refresh header and the
 * WebView, then loadData posts the intent's "id" extra to CoinMall/ProductDetail, decrypts the
 * reply, parses it into bean and fills the views from it. When the countdown view finishes it
 * calls autoRefresh, and each refresh destroys the countdown before reloading, so a new countdown
 * can start from the fresh data. The shared bean field is what onClick hands to
 * OrderConfirmActivity, and both buy paths refuse while a refresh is still running.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.MainShopListModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.DateUtil
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.CustomCountDownTimerView3
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class Shop2DDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts as an empty model, so onClick can pass it before any load has worked; it is replaced
     * only when a reply has status "1".
     */
    private var bean= MainShopListModel()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text="示例商城"
        val refreshLayout=findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        findViewById<CustomCountDownTimerView3>(R.id.camera).setTextSize(13f)

        //配置webView
        val web = findViewById<WebView>(R.id.web_view2)
        val webSettings = web.settings
        // JavaScript is on for the product HTML; the wide viewport with overview mode fits the
        // page to the screen width, and zoom stays available.
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        //单列排版
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // The first load is called directly rather than through the refresh layout, so no refresh
        // indicator is shown for it.
        loadData()
        initListener()
    }
    private fun initListener() {
        findViewById<CustomCountDownTimerView3>(R.id.camera).setTimerFinishListener(object :
            CustomCountDownTimerView3.TimerFinishListener {
            override fun onTimerFinish() {
                // autoRefresh runs the onRefresh listener set below, so a finished countdown
                // reloads the product and can swap the countdown row for the buy button once the
                // state changes.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener (object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) { //刷新...
                // The running countdown is destroyed before reloading, because loadData may start
                // a new one from the new open_time.
                findViewById<CustomCountDownTimerView3>(R.id.camera).destroy()
                loadData()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is destroyed along with the activity, after the base class's own teardown.
        findViewById<CustomCountDownTimerView3>(R.id.camera).destroy()
    }

    override fun  initLayout(): Int {
        return R.layout.activity_shop_detail_2d
    }

    /**
     * Wraps an HTML fragment in a full page with a no-scaling viewport, a dark background and
     * images capped at the view's width; for example "<p>a</p>" becomes head + "<p>a</p>" +
     * "</body></html>".
     */
    fun getHtmlData(bodyHTML: String): String {
        var bodyHTML = bodyHTML
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                    "<style>body{background:#0D1220}img{max-width: 100%; width:auto; height:auto;} </style>" +
                    "</head><body>"
        val end = "</body></html>"
        bodyHTML = head + bodyHTML + end
        return bodyHTML
    }

    private fun loadData(){
        val params = OkClient.getParamsInstance().params
        // The product id comes from the "id" extra; if that extra is missing, null is put as p_id.
        params?.put("p_id",intent.getStringExtra("id"))
        // With no context, no request is sent and the views keep their current content.
        val activity = context ?: return
        params?.let { OkClient.getInstance()?.post(it,"CoinMall/ProductDetail",object : OkClient.EntityCallBack<NewServiceModel>("ProductDetail",activity,
            NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                // The refresh indicator is closed on any reply, and in onError on a failure.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                // The response is assumed non-null here; body() may still be null, which skips all
                // updates.
                val model = response!!.body()
                if (model != null) {
                    // Any status other than "1" leaves the screen and bean as they were, though
                    // the refresh has already been finished above.
                    if ("1" == model.status) {
                        // model.data arrives encrypted and must be decrypted to JSON before
                        // fastjson can map it onto MainShopListModel.
                        val json=EncryptUtil.httpdecrypt(model.data)
                        bean=JSONObject.parseObject(json,MainShopListModel::class.java)
                        GlideUtils.loadImage(this@Shop2DDetailActivity.context,bean.l_pic1,findViewById(R.id.iv_product))
                        findViewById<TextView>(R.id.tv_product_name).text=bean.l_name
                        // l_tag must not be null. Up to three tags are shown, one per view; a list
                        // of four or more matches no branch, so no tag is shown. Tag views are
                        // only made visible here and never hidden again on reload.
                        if(bean.l_tag!!.isNotEmpty()){
                            when(bean.l_tag!!.size){
                                1->{
                                    findViewById<TextView>(R.id.tv_tag_1).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_1).text=bean.l_tag!![0]
                                }
                                2->{
                                    findViewById<TextView>(R.id.tv_tag_1).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_1).text=bean.l_tag!![0]
                                    findViewById<TextView>(R.id.tv_tag_2).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_2).text=bean.l_tag!![1]
                                }
                                3->{
                                    findViewById<TextView>(R.id.tv_tag_1).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_1).text=bean.l_tag!![0]
                                    findViewById<TextView>(R.id.tv_tag_2).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_2).text=bean.l_tag!![1]
                                    findViewById<TextView>(R.id.tv_tag_3).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_tag_3).text=bean.l_tag!![2]
                                }
                            }
                        }
                        // The voucher row needs both state "1" and a count other than "0"; for
                        // example vouc_count "2" shows "X2".
                        if(bean.state=="1" && bean.vouc_count!="0"){
                            findViewById<TextView>(R.id.tv_card_num).text="X"+bean.vouc_count
                            findViewById<LinearLayout>(R.id.ll_card).visibility=View.VISIBLE
                        }else{
                            findViewById<LinearLayout>(R.id.ll_card).visibility=View.GONE
                        }
                        // State "1" swaps the buy button for the countdown row; the countdown only
                        // starts if open_time is still in the future.
                        if(bean.state=="1"){
                            findViewById<LinearLayout>(R.id.time_ll).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.btn_buy).visibility=View.GONE
                            if(DateUtil.parseDateToLong(bean.open_time)>System.currentTimeMillis()){
                                // The remaining time plus 500 ms; for example open_time at
                                // 10:00:00 and now at 09:59:50 gives 10000 + 500 = 10500 ms.
                                val diffTime=DateUtil.parseDateToLong(bean.open_time)-System.currentTimeMillis()+500
                                findViewById<CustomCountDownTimerView3>(R.id.camera).start(diffTime)
                            }
                        }else{
                            findViewById<LinearLayout>(R.id.time_ll).visibility=View.GONE
                            findViewById<TextView>(R.id.btn_buy).visibility=View.VISIBLE
                        }
                        // cateID "1" hides tv_cate; every other value, null included, shows it.
                        findViewById<TextView>(R.id.tv_cate).visibility=if(bean.cateID=="1"){
                            View.GONE
                        }else{
                            View.VISIBLE
                        }
                        findViewById<TextView>(R.id.tv_e_num).text=bean.e_num+"份"
                        findViewById<TextView>(R.id.tv_purchase_num).text=bean.limit_num+"份"
                        findViewById<TextView>(R.id.tv_remainder).text="剩余"+bean.stock+"份"
                        findViewById<TextView>(R.id.tv_business).text=bean.issuer
                        findViewById<TextView>(R.id.tv_time).text=bean.open_time
                        findViewById<TextView>(R.id.tv_content).text=bean.pro_des
                        findViewById<TextView>(R.id.tv_product_money).text="￥"+bean.l_danjia
                        findViewById<TextView>(R.id.tv_more).text="剩余优先购："+bean.prior_num+"份"
                        // Only state "2" makes the buy button clickable with the login-style
                        // background; every other state greys it out and disables it.
                        if(bean.state=="2"){
                            findViewById<TextView>(R.id.btn_buy).setBackgroundResource(R.drawable.shape_solid_login_corner_35)
                            findViewById<TextView>(R.id.btn_buy).isClickable=true
                        }else{
                            findViewById<TextView>(R.id.btn_buy).setBackgroundResource(R.drawable.shape_solid_gray_corner_35)
                            findViewById<TextView>(R.id.btn_buy).isClickable=false
                        }
                        val l_text=bean.l_text!!
                        val str = getHtmlData(l_text)
                        if (str != null) {
                            // Base URL against which relative image paths in the product HTML are
                            // resolved.
                            val url = Constant.imageUrl //图片的域名地址
                            findViewById<WebView>(R.id.web_view2).loadDataWithBaseURL(
                                url,
                                str,
                                "text/html",
                                "utf-8",
                                null
                            )
                        }
                    }
                }
            }

            override fun onError(response: Response<NewServiceModel>) {
                super.onError(response)
                // A failed reload ends the refresh too, so the buy buttons answer again.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        }) }
    }
    override fun onClick(v: View?) {
        // A null view or an unmatched id does nothing.
        when(v?.id){
            R.id.ll_back->{
                finish()
            }
            R.id.btn_buy->{
                // While a reload is running, bean may be about to be replaced, so the tap is
                // dropped instead of opening an order with data that is being refreshed.
                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) return //防止重复提交
                startActivity(
                    Intent(context,OrderConfirmActivity::class.java)
                        .putExtra("model",bean)
                        .putExtra("first","0")//正常购买
                )
            }
            // Same guard and target as the buy button; only the "first" extra differs, "1" instead
            // of "0".
            R.id.tv_use_card->{
                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) return //防止重复提交
                startActivity(
                    Intent(context,OrderConfirmActivity::class.java)
                        .putExtra("model",bean)
                        .putExtra("first","1")//使用卡券
                )
            }
        }
    }
}
