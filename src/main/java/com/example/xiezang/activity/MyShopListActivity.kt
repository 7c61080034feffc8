/*
 * Shows a paged list of NFT entries for the id passed in the launching intent, and opens a detail
 * screen for a tapped row. initData connects the RecyclerView to the adapter, fetches page 1
 * through GetMyNFTList and then installs the load-more and item-click listeners. Each successful
 * reply is decrypted, parsed into MyShopListModel rows, appended to mList and handed to the
 * adapter; count is the page index and start records whether another page may exist. A
 * TransferEvent from EventBus resets paging and reloads from page 1; the activity registers in
 * onStart and unregisters in onDestroy.
 */
package com.example.xiezang.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.adapter.MyShopListAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.MyShopListModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyShopListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds every page loaded so far; it backs the adapter, so an item-click position indexes
     * straight into it.
     */
    val mList = arrayListOf<MyShopListModel>()
    var shopAdapter = MyShopListAdapter()
    /**
     * True while the latest page returned a full 10 rows, meaning another page may exist; the
     * load-more listener checks it before requesting more.
     */
    var start = true
    /**
     * 1-based page index sent as pageIndex; raised before each load-more request and reset to 1 on
     * TransferEvent.
     */
    private var count = 1

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = shopAdapter
        GetMyNFTList()
        initListener()
    }

    private fun initListener() {
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                GetMyNFTList()
            } else {
                // No further page is expected, so the adapter footer switches to its end state and
                // no request is made.
                shopAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        shopAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context, MyShop2DDetailActivity::class.java)
                    .putExtra("id", mList[position].n_id)
            )
        }
    }


    private fun GetMyNFTList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.apply {
            put("p_id", intent.getStringExtra("id"))
            put("pageCount", "10")
            // With pageCount 10, pageIndex 3 asks for rows 21 to 30.
            put("pageIndex", count)
        }
        context?.let {
            if (params != null) {
                OkClient.getInstance()
                    ?.post(params, "NFT/GetMyNFTList", object :
                            OkClient.EntityCallBack<NewServiceModel>(
                                "GetMyNFTList",
                                it,
                                NewServiceModel::class.java
                            ) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                this@MyShopListActivity.loadingDialog?.dismiss()
                                response!!.body()?.let {
                                    if ("1" == it.status) {
                                        val list = JSONArray.parseArray(
                                            EncryptUtil.httpdecrypt(it.data),
                                            MyShopListModel::class.java
                                        )
                                        if (list != null) {
                                            mList.addAll(list)
                                            // A full page of 10 keeps paging on, while a 7-row
                                            // reply sets start false so the next load-more ends; a
                                            // null list leaves start unchanged.
                                            start = list.size == 10
                                        }

                                        // The whole accumulated list is passed, so earlier pages
                                        // stay visible after appending.
                                        shopAdapter.setList(mList)
                                    }
                                }
                            }

                        })
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferEvent) {
        // Paging is reset and old rows dropped before refetching, otherwise the reply would be
        // appended to stale rows and requested from the wrong page.
        count = 1
        mList.clear()
        GetMyNFTList()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times for one instance; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_shop_list
    }
}
