/*
 * Lists NFT transfer records ten at a time, with a tab choosing the tran_type sent to the server.
 * GetTransferRecord posts the current tab and page index to NFT/GetTransferRecord, decrypts and
 * parses the reply as TransferListModel rows, appends them to mList and passes mList to the
 * adapter. Scrolling to the end requests the next page as long as the last page came back full. A
 * tab switch clears the list and starts again from page 1.
 */
package com.example.xiezang.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.adapter.TransferListAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.TransferListModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.fragment_transfer_box.*

class TransferBoxFragment : BaseFragment(){
    override fun initLayout() = R.layout.fragment_transfer_box
    val mList = ArrayList<TransferListModel>()
    var transferListAdapter = TransferListAdapter()
    // True while the last applied page held exactly 10 rows, the page size requested; a shorter
    // page means the end was reached.
    var start=true
    // Page index sent as pageIndex, starting at 1.
    private var count = 1
    // Tab position plus one, as a string: the first tab is "1", the second "2".
    private var tran_type="1"

    override fun initData(v: View?) {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = transferListAdapter
        transferListAdapter.type = "2"
        mList.clear()
        tran_type="1"
        count=1
        GetTransferRecord()
        initListener()
    }

    private fun initListener() {
        transferListAdapter.loadMoreModule.setOnLoadMoreListener {//最后一项 item 变为可见时触发加载回调
            // For example, page 1 returns 10 rows, so count becomes 2 and page 2 is requested; if
            // that returns 4 rows, start turns false and the next trigger only ends loading.
            if (start){
                count+=1
                GetTransferRecord()
            }else{
                transferListAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        tl_tab.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tran_type="${tab?.position?.plus(1)}"
                // Rows of the old tab stay on screen until the new tab's first page arrives, since
                // the adapter gets mList only in the reply.
                mList.clear()
                count=1
                GetTransferRecord()
            }
        })
    }

    private fun GetTransferRecord() {
        val params = OkClient.getParamsInstance().params
        params?.put("tran_type",tran_type)
        params?.put("pageCount","10")
        params?.put("pageIndex",count)
        params?.put("type","2")
        // The tab and page this request is for; a reply for another tab or a later page is dropped below.
        val type = tran_type
        val page = count
        context?.let { c ->
            params?.let { p ->

                OkClient.getInstance()?.post(p, "NFT/GetTransferRecord",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetTransferRecord", c, NewServiceModel::class.java) {
                        // Example for the check below: page 3 of tab "1" is in flight, and the
                        // user switches to tab "2" and back. tran_type matches again but count is
                        // 1, so page 3 > 1 and the reply is dropped.
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A reply that a tab switch has overtaken is not appended.
                            if (type != tran_type || page > count) return
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val array = JSONArray.parseArray(
                                    EncryptUtil.httpdecrypt(body.data),
                                    TransferListModel::class.java
                                )
                                array?.apply {
                                    mList.addAll(this)
                                    start = this.size == 10
                                }
                                transferListAdapter.setList(mList)

                            }
                        }
                    })
            }
        }
    }

}
