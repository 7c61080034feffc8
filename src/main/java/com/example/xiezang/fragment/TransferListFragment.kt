/*
 * Pages through transfer records whose adapter and request type are "1", grouped by a TabLayout
 * where tab position p requests tran_type p+1. initData resets to page 1 of the first tab, loads
 * it and attaches the listeners. A tab switch clears mList and reloads page 1, and load-more
 * raises count and fetches the next page while start is true. GetTransferRecord records the tab
 * and page it asks for and drops a reply whose tab no longer matches or whose page lies beyond the
 * current count. It then appends the decrypted records and passes the whole list to the adapter.
 */
package com.example.xiezang.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

class TransferListFragment : BaseFragment() {
    val mList = ArrayList<TransferListModel>()
    var transferListAdapter = TransferListAdapter()
    /**
     * Becomes false once a page comes back with fewer than 10 records; load-more then calls
     * loadMoreEnd instead of fetching.
     */
    var start = true
    private var count = 1
    private var tran_type = "1"
    override fun initData(v: View?) {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = transferListAdapter
        transferListAdapter.type = "1"
        mList.clear()
        tran_type = "1"
        count = 1
        GetTransferRecord()
        initListener()

    }

    private fun initListener() {
        // Runs when the user scrolls to the end of the list; count is raised before the request,
        // so the snapshot in GetTransferRecord holds the new page number.
        transferListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                GetTransferRecord()
            } else {
                transferListAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        requireView().findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tran_type = tab?.position?.plus(1).toString()
                mList.clear()
                // Page 1 of the new tab; replies still pending for the old tab fail the tab check
                // in onSuccess and are discarded.
                count = 1
                GetTransferRecord()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun GetTransferRecord() {
        val params = OkClient.getParamsInstance().params
        params?.put("tran_type", tran_type)
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        // The same "1" is set on the adapter in initData.
        params?.put("type", "1")
        // The tab and page this request is for; a reply for another tab or a later page is dropped below.
        val type = tran_type
        // Example: while tab "2" is on page 3, a switch to the first tab sets tran_type "1" and
        // count 1; the late reply carries type "2" and page 3, which is greater than 1, so it is
        // dropped.
        val page = count
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(
                    params, "NFT/GetTransferRecord",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetTransferRecord",
                        it, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A reply that a tab switch has overtaken is not appended.
                            if (type != tran_type || page > count) return
                            // response is asserted non-null; a null body or a status other than
                            // "1" changes nothing.
                            response!!.body()?.let { model ->
                                if ("1" == model.status) {
                                    val list = JSONArray.parseArray(
                                        EncryptUtil.httpdecrypt(model.data),
                                        TransferListModel::class.java
                                    )
                                    if (null != list) {
                                        mList.addAll(list)
                                        // a full page means more records may follow
                                        start = list.size == 10
                                    }
                                    // The full accumulated list goes to the adapter, so earlier
                                    // pages remain visible after each load-more.
                                    transferListAdapter.setList(mList)
                                }
                            }

                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_transfer_list
    }
}
