/*
 * Shows one synthesis product, chosen by the "id" extra, and lets the user synthesize it. loadData
 * posts that id to "NFT/SyntProductDetail", decrypts the data field and parses it with Gson into
 * bean. It then shows either a 2D image or a 3D web view, fills the text fields, sets the button's
 * look and clickability from state and is_complete, appends the required materials to mList for
 * the three-column grid, and loads the HTML description into web_view2. Pressing btn_certificate
 * calls SyntNFT, which posts "NFT/SyntNFT". On success it clears mList, calls loadData again and
 * posts a SynthesisEvent so the list screen refreshes, then shows the received item in a
 * BoxOpenDialog. Because loadData appends to mList, every reload must be preceded by clearing it.
 */
package com.example.xiezang.activity

import android.view.View
import android.webkit.WebSettings
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.SynthesisDetailAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.SynthesisEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.OpenBoxModel
import com.example.xiezang.model.SynthesisDetailModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.dialog.BoxOpenDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_synthesis_detail.*
import org.greenrobot.eventbus.EventBus

class SynthesisDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds defaults until the first successful loadData, and is replaced by every later one.
     */
    var bean = SynthesisDetailModel()
    /**
     * Materials shown in the grid; loadData adds to it and SyntNFT clears it before reloading.
     */
    val mList = arrayListOf<SynthesisDetailModel.LMaterialBean>()
    var shopAdapter = SynthesisDetailAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_synthesis_detail
    }

    override fun initData() {
        tv_title.text = "合成藏品详情"

        // web_view2 renders the product description; zoom, wide viewport, overview mode and
        // single-column layout let wide content fit the screen width.
        val settings = web_view2.getSettings()
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        val gridLayoutManager = GridLayoutManager(context, 3)
        recycler.layoutManager = gridLayoutManager
        recycler.adapter = shopAdapter


        loadData()

    }

    /** Wraps an HTML fragment in a page with the dark background and images scaled to the screen width. */
    fun getHtmlData(bodyHTML: String): String? {
        // bodyHTML is inserted as is, so it must already be HTML markup; the function always
        // returns a string despite the nullable type.
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>body{background:#0D1220}img{max-width: 100%; width:auto; height:auto;} </style></head><body>"
        return "$head$bodyHTML</body></html>"
    }


    /**
     * p_id is taken from the intent's "id" extra, which SynthesisActivity sets from the tapped
     * row.
     */
    fun loadData() {
        val params = OkClient.getParamsInstance().params
        params?.put(
            "p_id",
            intent.getStringExtra("id")
        )
        val context = context
        if (context == null || params == null){
            return
        }
        OkClient.getInstance()?.post(
            params,
            "NFT/SyntProductDetail", object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "SyntProductDetail", context,
                    NewServiceModel::class.java
                ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (bean == null || "1" != bean.status) return
                    val json = EncryptUtil.httpdecrypt(bean.data)
                    val gson = Gson()
                    this@SynthesisDetailActivity.bean = gson.fromJson(
                        json,
                        SynthesisDetailModel::class.java
                    )
                    // Only display_type "2" is shown as a 2D image through Glide; any other value,
                    // null included, uses the 3D view, and a null show_url leaves that view
                    // unloaded.
                    if ("2" == this@SynthesisDetailActivity.bean.display_type) {
                        rl_2d.visibility = View.VISIBLE
                        rl_3d.visibility = View.GONE
                        GlideUtils.loadImage(
                            context,
                            this@SynthesisDetailActivity.bean.show_url,
                            iv_product
                        )
                    } else {
                        rl_2d.visibility = View.GONE
                        rl_3d.visibility = View.VISIBLE
                        this@SynthesisDetailActivity.bean.show_url?.let {
                            iv_product_3d.loadUrl(
                                it
                            )
                        }
                    }

                    tv_product_name.text = this@SynthesisDetailActivity.bean.l_name
                    tv_e_num.text = this@SynthesisDetailActivity.bean.e_num + "份"
                    tv_stock.text = "剩余${this@SynthesisDetailActivity.bean.stock}份"
                    tv_end_time.text = this@SynthesisDetailActivity.bean.synt_endTime
                    tv_time.text = this@SynthesisDetailActivity.bean.synt_startTime+ " 至 "+this@SynthesisDetailActivity.bean.synt_endTime
                    tv_content.text = this@SynthesisDetailActivity.bean.pro_des

                    // State "0" is not started, "1" is running and "2" is ended. While running,
                    // is_complete "0" means materials are lacking. Only the running-and-complete
                    // case makes the button clickable; any other state leaves the button as it
                    // was.
                    when (this@SynthesisDetailActivity.bean.state) {
                        "0" -> {
                            btn_certificate.setBackgroundResource(R.drawable.shape_solid_3e_corner_35)
                            btn_certificate.text = "活动未开始"
                            btn_certificate.isClickable = false
                        }
                        "1" -> if ("0" == this@SynthesisDetailActivity.bean.is_complete) {
                            btn_certificate.setBackgroundResource(R.drawable.shape_stroke_white_corner_35)
                            btn_certificate.text = "材料不足"
                            btn_certificate.isClickable = false
                        } else {
                            btn_certificate.setBackgroundResource(R.drawable.shape_solid_shop_type_35_2)
                            btn_certificate.text = "立即合成"
                            btn_certificate.isClickable = true
                        }
                        "2" -> {
                            btn_certificate.setBackgroundResource(R.drawable.shape_solid_3e_corner_35)
                            btn_certificate.text = "活动已结束"
                            btn_certificate.isClickable = false
                        }
                    }

                    // Appends rather than replaces, which is why SyntNFT clears mList before
                    // calling loadData.
                    mList.addAll(this@SynthesisDetailActivity.bean.l_material!!)
                    shopAdapter.setList(mList)
                    getHtmlData(
                        this@SynthesisDetailActivity.bean.l_text!!
                    )?.let {
                        // Constant.imageUrl is the base URL, so relative image paths in the
                        // description resolve against it.
                        web_view2.loadDataWithBaseURL(
                            Constant.imageUrl,
                            it, "text/html", "utf-8", null
                        )
                    }
                }
            })
    }





    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_certificate -> {
                // Uses the same product id that loadData sent, so the synthesis applies to the
                // product on screen.
                SyntNFT(intent.getStringExtra("id")!!)
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun SyntNFT(pid: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("p_id",pid)
        val context = context
        if (context == null || params == null){
            return
        }
        OkClient.getInstance()?.post(
            params,
            "NFT/SyntNFT", object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "SyntNFT", context,
                    NewServiceModel::class.java
                ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (bean == null || "1" != bean.status) return

                    // Must come before loadData, which appends; without it the material grid would
                    // show each material twice after a synthesis.
                    mList.clear()
                    loadData()
                    // SynthesisActivity subscribes to this event, clears its list and fetches it
                    // again, so its rows reflect the new stock.
                    EventBus.getDefault().post(SynthesisEvent())

                    // The response's decrypted data is parsed by fastjson into the synthesized
                    // item, and its r_name and r_pic feed the dialog.
                    val openBoxModel = JSONObject.parseObject(
                        EncryptUtil.httpdecrypt(bean.data),
                        OpenBoxModel::class.java
                    )


                    val openDialog: BoxOpenDialog = BoxOpenDialog.Builder()
                        .name(openBoxModel.r_name!!)
                        .url(openBoxModel.r_pic!!)
                        .build()
                    openDialog.setCancelable(true)
                    openDialog.show(
                        supportFragmentManager,
                        "fragmentDialog"
                    )
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters on destroy, as SynthesisActivity does.
        EventBus.getDefault().unregister(this)
    }
}
