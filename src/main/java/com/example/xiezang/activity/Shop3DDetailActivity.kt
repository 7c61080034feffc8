/*
 * Shows one product's details. loadData posts the product id from the intent to
 * CoinMall/ProductDetail, decrypts the returned data, parses it into bean and fills the views from
 * it. One WebView shows show_url and the other shows l_text wrapped in an HTML page. When the
 * product's state is "1" and its open time is still ahead, a countdown runs instead of the buy
 * button. Its end triggers a refresh, which stops the timer and loads again. Buy and use-card
 * clicks hand the current bean to OrderConfirmActivity, but are ignored while a refresh is
 * running.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.MotionEvent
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
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.CustomCountDownTimerView3
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**h5 */
class Shop3DDetailActivity : BaseActivity(), View.OnClickListener {
    /**实体类，详情数据 */
    var bean = MainShopListModel()

    /**
     * 初始化
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "示例商城"
        webSetting(findViewById(R.id.web_view2))
        webSetting(findViewById(R.id.iv_product))
        // Every event except ACTION_UP asks the parents not to intercept, so a scroll or zoom
        // inside the product page stays with the WebView and is not taken by the enclosing refresh
        // layout. ACTION_UP releases the parents again. Returning false lets the WebView still
        // handle the event itself.
        findViewById<WebView>(R.id.iv_product).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_UP) {
                    findViewById<WebView>(R.id.iv_product).requestDisallowInterceptTouchEvent(false)
                }else{
                    findViewById<WebView>(R.id.iv_product).requestDisallowInterceptTouchEvent(true)
                }
                return false
            }
        })
        findViewById<CustomCountDownTimerView3>(R.id.camera).setTextSize(13f);
        // The first request is sent before the listeners are registered; finishRefresh in the
        // callback is harmless when no refresh is running.
        loadData()
        initListener()
    }

    /**
     * 刷新监听
     */
    private fun initListener() {
        // Ending the countdown starts a refresh, which reaches onRefresh below and reloads the
        // product, so the screen switches from the countdown to the buy button once the open time
        // passes.
        findViewById<CustomCountDownTimerView3>(R.id.camera).setTimerFinishListener(object :CustomCountDownTimerView3.TimerFinishListener{
            override fun onTimerFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh();
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // Stops the running countdown before reloading, since a successful load can start
                // it again.
                findViewById<CustomCountDownTimerView3>(R.id.camera).destroy()
                loadData()
            }

        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_shop_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the activity ends, so its finish listener can no longer trigger
        // a refresh.
        findViewById<CustomCountDownTimerView3>(R.id.camera).destroy()
    }

    /**
     * 设置webview格式
     */
    private fun webSetting(web: WebView){
        // Both WebViews get the same setup: JavaScript on, pinch zoom with built-in controls, the
        // page fitted to the screen width with a wide viewport, and single-column layout.
        val webSetting: WebSettings = web.settings
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

    }
    /**
     * Wraps an HTML fragment in a full page with a device-width viewport that the user cannot
     * zoom, a dark background and images capped at the screen width; for example "<p>a</p>"
     * becomes head + "<p>a</p></body></html>". It never returns null.
     */
    fun getHtmlData(bodyHTML: String): String? {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>body{background:#0D1220}img{max-width: 100%; width:auto; height:auto;} </style></head><body>"
        return head + bodyHTML + "</body></html>"
    }
    /**
     * 获取详情数据
     */
    private fun loadData(){
        val params = OkClient.getParamsInstance().params
        params?.put("p_id",intent.getStringExtra("id"))
        // The request is sent only when both context and params are non-null; otherwise nothing is
        // loaded and no refresh is finished.
        context?.let {
          params?.let { it1 ->
              OkClient.getInstance()?.post(it1,"CoinMall/ProductDetail",object : OkClient.EntityCallBack<NewServiceModel>("ProductDetail",it,NewServiceModel::class.java){
                  override fun onSuccess(response: Response<NewServiceModel>?) {
                      super.onSuccess(response)
                      // The refresh is ended for any successful response before the status is
                      // checked, so a status other than "1" still stops the spinner.
                      findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                      if (response!!.body() != null) {
                          // Only status "1" updates the screen; any other status leaves bean and
                          // every view as they were.
                          if ("1" == response.body().status){
                              // The data field is encrypted; the decrypted text is parsed by
                              // fastjson into a new MainShopListModel that replaces bean.
                              val decrypt = EncryptUtil.httpdecrypt(response.body().data)
                              bean = JSONObject.parseObject(decrypt,MainShopListModel::class.java)
                              findViewById<TextView>(R.id.tv_product_name).text = bean.l_name
                              // One to three tags fill that many tag views in order; for example
                              // two tags show tv_tag_1 and tv_tag_2. Four or more tags match no
                              // branch, so no tag is set. No branch hides a tag view, so one shown
                              // by an earlier load stays visible.
                              if (bean.l_tag!!.isNotEmpty()){
                                  when(bean.l_tag!!.size){
                                      1->{
                                          findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_1).text = bean.l_tag!![0]
                                      }
                                      2->{
                                          findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_1).text = bean.l_tag!![0]
                                          findViewById<TextView>(R.id.tv_tag_2).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_2).text = bean.l_tag!![1]
                                      }
                                      3->{
                                          findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_1).text = bean.l_tag!![0]
                                          findViewById<TextView>(R.id.tv_tag_2).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_2).text = bean.l_tag!![1]
                                          findViewById<TextView>(R.id.tv_tag_3).visibility = View.VISIBLE
                                          findViewById<TextView>(R.id.tv_tag_3).text = bean.l_tag!![2]
                                      }
                                  }
                              }
                              // The voucher row appears only when state is "1" and vouc_count is
                              // not "0"; for example a vouc_count of "3" shows "X3".
                              if (bean.state == "1" && bean.vouc_count != "0"){
                                  findViewById<TextView>(R.id.tv_card_num).text = "X" + bean.vouc_count
                                  findViewById<LinearLayout>(R.id.ll_card).visibility = View.VISIBLE
                              }else{
                                  findViewById<LinearLayout>(R.id.ll_card).visibility = View.GONE
                              }
                              // If the open time is 10 s ahead, the countdown starts with 10500
                              // ms. The extra 500 ms makes it end just after open_time, so the
                              // reload it triggers finds the time passed and shows the buy button
                              // rather than restarting the countdown.
                              if (bean.state == "1" && DateUtil.parseDateToLong(bean.open_time) > System.currentTimeMillis()){
                                  findViewById<LinearLayout>(R.id.time_ll).visibility = View.VISIBLE
                                  findViewById<TextView>(R.id.btn_buy).visibility = View.GONE
                                  findViewById<CustomCountDownTimerView3>(R.id.camera).start(DateUtil.parseDateToLong(bean.open_time) - System.currentTimeMillis() + 500)
                              }else{
                                  findViewById<LinearLayout>(R.id.time_ll).visibility = View.GONE
                                  findViewById<TextView>(R.id.btn_buy).visibility = View.VISIBLE
                              }
                              // The category label is hidden only when cateID is "1".
                              findViewById<TextView>(R.id.tv_cate).visibility = if (bean.cateID == "1"){View.GONE} else {View.VISIBLE}
                              findViewById<TextView>(R.id.tv_e_num).text = bean.e_num + "份"
                              findViewById<TextView>(R.id.tv_purchase_num).text = bean.limit_num + "份"
                              findViewById<TextView>(R.id.tv_remainder).text = "剩余" + bean.stock + "份"
                              findViewById<TextView>(R.id.tv_business).text = bean.issuer
                              findViewById<TextView>(R.id.tv_time).text = bean.open_time
                              findViewById<TextView>(R.id.tv_content).text = bean.pro_des
                              findViewById<TextView>(R.id.tv_product_money).text = "￥" + bean.l_danjia
                              findViewById<TextView>(R.id.tv_more).text = "剩余优先购：" + bean.prior_num + "份"
                              // show_url is loaded only when present; otherwise the page from an
                              // earlier load stays.
                              if (bean.show_url != null){
                                  findViewById<WebView>(R.id.iv_product).loadUrl(bean.show_url)
                              }
                              // Only state "2" gives the buy button the active background and
                              // makes it clickable; any other state grays it out and disables
                              // clicks.
                              if (bean.state == "2"){
                                  findViewById<TextView>(R.id.btn_buy).setBackgroundResource(R.drawable.shape_solid_login_corner_35)
                                  findViewById<TextView>(R.id.btn_buy).isClickable = true
                              }else{
                                  findViewById<TextView>(R.id.btn_buy).setBackgroundResource(R.drawable.shape_solid_gray_corner_35)
                                  findViewById<TextView>(R.id.btn_buy).isClickable = false
                              }
                              // l_text is loaded with Constant.imageUrl as the base URL, so
                              // relative image paths in the HTML resolve against it.
                              val data = getHtmlData(bean.l_text!!)
                              if (data != null){
                                  findViewById<WebView>(R.id.web_view2).loadDataWithBaseURL(Constant.imageUrl, data, "text/html",
                                      "utf-8", null);
                              }
                          }
                      }
                  }

                  override fun onError(response: Response<NewServiceModel>) {
                      super.onError(response)
                      // A failed reload ends the refresh too, so the buy buttons answer again.
                      findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                  }
              })
          }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close -> finish()
            R.id.btn_buy -> {
                // Clicks during a refresh are ignored, so the order screen is not opened while
                // bean may be about to change; the two buttons differ only in the "first" extra,
                // "0" or "1".
                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)return
                startActivity(Intent(context,OrderConfirmActivity::class.java).putExtra("model",bean).putExtra("first","0"))
            }
            R.id.tv_use_card -> {
                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)return
                startActivity(Intent(context,OrderConfirmActivity::class.java).putExtra("model",bean).putExtra("first","1"))
            }
        }
    }
}
