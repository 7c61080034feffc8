/*
 * Shows one certificate's details. loadData posts the intent's "id" extra as n_id to
 * NFT/GetNFTCertInfo. When the reply status is "1", its data is decrypted with EncryptUtil, parsed
 * into a CertificateModel and written into the text views, a WebView and a list. The list has two
 * states: a collapsed view showing only the first transfer record, and a full view showing all of
 * them. isOpen chooses between them, and onClick flips it.
 */
package com.example.xiezang.activity

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.CertificateAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.CertificateModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_certificate.*

class CertificateActivity : BaseActivity(), View.OnClickListener {

    // Holds every transfer record from the response, for the expanded view. Records are appended
    // with addAll, not replaced.
    val mList = arrayListOf<CertificateModel.LTranBean>()
    // Holds at most one record, the first transfer, for the collapsed view.
    val mList2 = arrayListOf<CertificateModel.LTranBean>()
    var certificateAdapter = CertificateAdapter()

    override fun initLayout() = R.layout.activity_certificate

    // The views and the adapter are set up before loadData, because the network callback writes
    // straight into them.
    override fun initData() {
        tv_title.text = "证书详情"
        webSetting(web_view2)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = certificateAdapter
        loadData()
    }

    // Turns on JavaScript and zoom, and fits wide pages to the screen width in one column.
    private fun webSetting(web: WebView) {
        val webSettings: WebSettings = web.settings
        webSettings.javaScriptEnabled = true
        // 设置可以支持缩放
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        // 扩大比例的缩放
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // 自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }

    // Wraps an HTML fragment in a full page that sets the viewport, a dark background and images
    // capped at screen width. It always returns a string, so the let in the caller always runs.
    fun getHtmlData(bodyHTML: String): String? {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>body{background:#1E1D24}img{max-width: 100%; width:auto; height:auto;} </style></head><body>"
        return head + bodyHTML + "</body></html>"
    }

    // If the context or the shared params object is null, no request is sent.
    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        params?.put("n_id", intent.getStringExtra("id"))
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post(params, "NFT/GetNFTCertInfo", object :
                    OkClient.EntityCallBack<NewServiceModel?>("GetNFTCertInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (null != model) {
                            if ("1" == model.status) {
                                // The payload arrives encrypted and must be decrypted before JSON
                                // parsing. This inner model shadows the response model.
                                val data = EncryptUtil.httpdecrypt(model.data)
                                val model = JSONObject.parseObject(data, CertificateModel::class.java)
                                tv_business.text = model.name
                                tv_creation.text = model.author
                                tv_issuance.text = model.issuer
                                tv_collection.text = model.owner
                                tv_nft.text = model.nft_id
                                // l_text and l_tran must be present, or the !! operators throw.
                                // Relative resources in the HTML resolve against
                                // Constant.imageUrl.
                                getHtmlData(model.l_text!!)?.let {
                                    web_view2.loadDataWithBaseURL(
                                        Constant.imageUrl,
                                        it,
                                        "text/html",
                                        "utf-8",
                                        null
                                    )
                                }
                                mList.addAll(model.l_tran!!)
                                // With an empty transfer list, mList2 stays empty and the list
                                // shows nothing.
                                if (model.l_tran!!.isNotEmpty()) {
                                    mList2.add(model.l_tran!![0])
                                }
                                // The collapsed list is shown first, to match isOpen starting as
                                // true.
                                certificateAdapter.setList(mList2)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_open -> {
                // When isOpen is true, the list collapses to mList2 and shows the down icon. When
                // it is false, the list shows mList in full with the up icon.
                isOpen = !isOpen
                certificateAdapter.setList(if (isOpen) mList2 else mList)
                iv_open.setImageResource(if (isOpen) R.mipmap.down_icon else R.mipmap.up_icon)
            }
        }
    }

    // Starts true, so the first screen shows only the first transfer.
    private var isOpen=true
}
