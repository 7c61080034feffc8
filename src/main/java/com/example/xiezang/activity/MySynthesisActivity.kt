/*
 * Shows the user's synthesis records in a two-column grid, loaded ten at a time. initData sets up
 * the grid and adapter, requests page 1 through GetSyntRecord and then attaches the back-button
 * and load-more listeners. Each successful reply is decrypted, parsed into MySynthesisModel rows
 * and appended to mList, which is then handed back to the adapter; count tracks the page index and
 * start tracks whether a further page may exist.
 */
package com.example.xiezang.activity

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.adapter.MySynthesisAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.MySynthesisModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class MySynthesisActivity : BaseActivity() {

    val mList = arrayListOf<MySynthesisModel>()
    var synthesisAdapter = MySynthesisAdapter()
    /**
     * Stays true only while the latest page held exactly 10 rows.
     */
    var start = true
    private var count = 1
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "我的合成"
        val layoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler).adapter = synthesisAdapter
        GetSyntRecord()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        synthesisAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // The page index advances before the request so that pageIndex carries the new
                // value.
                count++
                GetSyntRecord()
            } else {
                // The last page has already arrived, so the footer shows its end state instead of
                // fetching again.
                synthesisAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }


    private fun GetSyntRecord() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.apply {
            put("pageCount", "10")
            put("pageIndex", count)
        }
        context?.let {
            if (params != null) {
                OkClient.getInstance()
                    ?.post(params, "NFT/GetSyntRecord", object :
                            OkClient.EntityCallBack<NewServiceModel>(
                                "GetSyntRecord",
                                it,
                                NewServiceModel::class.java
                            ) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                this@MySynthesisActivity.loadingDialog?.dismiss()
                                response!!.body()?.let {
                                    // Only status "1" counts as success; any other status leaves
                                    // the list and paging state unchanged.
                                    if ("1" == it.status) {
                                        val list = JSONArray.parseArray(
                                            EncryptUtil.httpdecrypt(it.data),
                                            MySynthesisModel::class.java
                                        )
                                        if (list != null) {
                                            mList.addAll(list)
                                            // A 4-row page, for example, sets start false, so the
                                            // next scroll to the bottom ends loading.
                                            start = list.size == 10
                                        }

                                        // The adapter receives the full accumulated list, not just
                                        // the new page.
                                        synthesisAdapter.setList(mList)
                                    }
                                }
                            }

                        })
            }
        }
    }

    override fun initLayout(): Int {
        return  R.layout.activity_my_synthesis
    }
}
