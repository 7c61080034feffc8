/*
 * Shows the detail screen for one owned collection item, fetched by the id extra from the
 * NFT/GetNFTDetail endpoint. initData configures both WebViews and the touch handling of the 3D
 * view, then calls loadData. loadData's callback decrypts the response data, parses it into bean
 * with Gson, and shows or hides sections based on string flags in that model. bean is shared
 * state: onClick forwards it to TransferActivity and goShareText reads its link fields, so both
 * see the default-constructed model until a request succeeds. EventBus registration in onStart and
 * unregistration in onDestroy let a posted TransferEvent close the screen.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.MyShopDetailModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyShop2DDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced whenever a detail request succeeds with status "1"; until then it holds the
     * default-constructed model, and clicks or shares made before loading use that.
     */
    var bean: MyShopDetailModel = MyShopDetailModel()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "我的藏品详情"
        webSetting(findViewById(R.id.web_view2))
        webSetting(findViewById(R.id.iv_product_3d))
        // While a gesture is in progress, the parent is asked not to intercept, so drags reach the
        // 3D page; on ACTION_UP the parent may intercept again. Returning false leaves the event
        // unconsumed, so the WebView still processes it.
        findViewById<WebView>(com.example.xiezang.R.id.iv_product_3d).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                //允许父控件拦截事件
                findViewById<WebView>(com.example.xiezang.R.id.iv_product_3d).requestDisallowInterceptTouchEvent(false);

            } else {
                //禁止父控件拦截事件;
                findViewById<WebView>(com.example.xiezang.R.id.iv_product_3d).requestDisallowInterceptTouchEvent(true);
            }


            false
        }
        // Runs after both WebViews are configured, so content loaded in the callback already has
        // JavaScript and zoom enabled.
        loadData()
    }

    /**
     * Applied to both WebViews: it enables JavaScript and pinch zoom, and it fits wide pages to
     * the screen width in a single-column layout.
     */
    private fun webSetting(web: WebView) {
        val webSettings: WebSettings = web.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }

    /**
     * Wraps a body fragment in a full HTML page with a device-width viewport, a dark background
     * and images capped at 100% width. For example, "<p>a</p>" becomes head + "<p>a</p>" +
     * "</body></html>".
     */
    fun getHtmlData(bodyHTML: String): String? {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>body{background:#0D1220}img{max-width: 100%; width:auto; height:auto;} </style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    private fun loadData() {
        // Item id comes from the "id" intent extra under the key n_id; the same extra is forwarded
        // to CertificateActivity in onClick.
        val param = OkClient.getParamsInstance().params
        param?.put("n_id", intent.getStringExtra("id"))

        // The request is sent only when both context and params are non-null; otherwise the views
        // keep their layout defaults.
        context?.let {
            if (param != null) {
                OkClient.getInstance()?.post(param, "NFT/GetNFTDetail",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("GetNFTDetail", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val model = response!!.body()
                            // Only status "1" updates the screen; any other status, or a null
                            // body, leaves bean and every view unchanged. The payload is
                            // encrypted, so it is decrypted before Gson parses it.
                            if (model != null && "1" == model.status) {
                                val json = EncryptUtil.httpdecrypt(model.data)


                                val gson = Gson()

                                bean = gson.fromJson(json, MyShopDetailModel::class.java)

                                // display_type "2" shows the 2D block with show_url loaded as an
                                // image. Any other value, including null, shows the 3D block and
                                // loads show_url as a page in the WebView, skipping the load when
                                // it is null.
                                if (bean.display_type == "2") {
                                    findViewById<ConstraintLayout>(R.id.rl_2d).visibility = View.VISIBLE
                                    findViewById<ConstraintLayout>(R.id.rl_3d).visibility = View.GONE
                                    GlideUtils.loadImage(context, bean.show_url, findViewById(R.id.iv_product))
                                } else {
                                    findViewById<ConstraintLayout>(R.id.rl_2d).visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.rl_3d).visibility = View.VISIBLE
                                    bean.show_url?.let { findViewById<WebView>(com.example.xiezang.R.id.iv_product_3d).loadUrl(it) }

                                }
                                // Card count is compared as a string: "0" hides the card row, and,
                                // for example, "3" shows it with the label "X3".
                                if (bean.vouc_count == "0") {//核销卡数量
                                    findViewById<LinearLayout>(R.id.ll_card).visibility = View.GONE//核销卡
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_card).visibility = View.VISIBLE//核销卡
                                    findViewById<TextView>(R.id.tv_card_num).text = "X" + bean.vouc_count//核销卡数量
                                }
                                // Open-time line appears only when tran_remark is non-empty and
                                // then shows it verbatim.
                                if (StringUtil.isEmpty(bean.tran_remark)) {
                                    findViewById<TextView>(R.id.tv_open_time).visibility = View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_open_time).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_open_time).text = bean.tran_remark
                                }
                                // tran_zt "0" shows ll_1 and ll_3 with tran_title. Any other value
                                // shows ll_2 and ll_4 instead, filled with the owner name,
                                // collection time and chain addresses and hashes.
                                if (bean.tran_zt == "0") {
                                    //判断转赠状态
                                    findViewById<TextView>(R.id.tv_tran_title).text = bean.tran_title
                                    findViewById<TextView>(R.id.tv_tran_title_2).text = bean.tran_title
                                    findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_3).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_4).visibility = View.GONE
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_1).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_4).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_user_name).text = bean.u_name
                                    findViewById<TextView>(R.id.tv_collection_time).text = bean.collect_time
                                    findViewById<TextView>(R.id.tv_save_address).text = bean.owner
                                    findViewById<TextView>(R.id.tv_contract_address).text = bean.uri_hash
                                    findViewById<TextView>(R.id.tv_hash_address).text = bean.tx_hash
                                }

                                // The button accepts clicks only when is_transfer is "1", and
                                // its background follows the same check so a disabled button looks
                                // gray.
                                findViewById<TextView>(R.id.btn_transfer).isClickable = bean.is_transfer == "1"//判断是否可转赠
                                findViewById<TextView>(R.id.btn_transfer).setBackgroundResource(
                                    if (bean.is_transfer == "1") R.drawable.shape_solid_pink_corner_5 else R.drawable.shape_solid_gray_33_corner_5
                                )

                                findViewById<TextView>(R.id.tv_product_name).text = bean.name
                                findViewById<TextView>(R.id.tv_cate).text = "编号："+bean.code
                                findViewById<TextView>(R.id.tv_business).text = bean.issuer
                                findViewById<TextView>(R.id.tv_time).text = bean.release_time
                                findViewById<TextView>(R.id.tv_content).text = bean.remark


                                // Rich text is loaded with Constant.imageUrl as the base URL, so
                                // relative image paths in l_text resolve against it.
                                val webData = getHtmlData(bean.l_text!!)
                                if (webData != null) {
                                    findViewById<WebView>(R.id.web_view2).loadDataWithBaseURL(
                                        Constant.imageUrl,
                                        webData,
                                        "text/html",
                                        "utf-8",
                                        null
                                    );
                                }
                            }
                        }
                    })
            }

        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_my_shop_detail_2d
    }

    /**
     * tv_use_card and btn_transfer both open TransferActivity with the current bean and differ
     * only in the "first" extra, "1" versus "0".
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_share -> {
                goShareText(Wechat.NAME)
            }
            R.id.ll_card -> {//核销
                startActivity(Intent(context, CertificateActivity::class.java).putExtra("id", intent.getStringExtra("id")))
            }
            R.id.fragment_message -> {
                finish()
            }
            R.id.tv_use_card -> {
                startActivity(Intent(context, TransferActivity::class.java).putExtra("model", bean).putExtra("first", "1"))
            }
            R.id.btn_transfer -> {
                startActivity(Intent(context, TransferActivity::class.java).putExtra("model", bean).putExtra("first", "0"))
            }
        }
    }

    /**
     * Builds a webpage share: the title and site are fixed, every link field points to share_url,
     * the text is the item name, and the image is bean.url. In this class it is called only for
     * Wechat.
     */
    private fun goShareText(name: String) {
        val sp = Platform.ShareParams()
        sp.shareType = Platform.SHARE_WEBPAGE
        sp.title = "示例商城"
        sp.titleUrl = bean.share_url
        sp.text = bean.name
        sp.imageUrl = bean.url
        sp.site = "示例商城"
        sp.siteUrl = bean.share_url
        sp.url = bean.share_url
        val sharePlatform = ShareSDK.getPlatform(name)

        // Each outcome only shows a toast; the screen state is not changed.
        sharePlatform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                ToastUtil.showShort(context, "分享成功");
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                ToastUtil.showShort(context, "未知错误");
            }

            override fun onCancel(platform: Platform, i: Int) {
                ToastUtil.showShort(context, "取消分享");
            }
        }

        sharePlatform.share(sp) //单独分享item
    }

    /**
     * Any TransferEvent closes this screen. MAIN mode delivers it on the UI thread, so calling
     * finish from here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible again, so the isRegistered check
        // prevents a second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);//注册eventbus
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering only in onDestroy means TransferEvent is still delivered while the screen
        // is stopped, for example while TransferActivity is in front.
        EventBus.getDefault().unregister(this);//注销eventbus
    }

}
