/*
 * Shows the user's vouchers in a pull-to-refresh list and reloads them from the server on first
 * display, on a pull, and whenever a TransferCardEvent arrives. Each load posts type "1" to
 * UserInfo/GetVoucherList, decrypts the reply's data with EncryptUtil.httpdecrypt, parses it as
 * UseCardModel rows and hands them to the adapter through mList. Row taps reach the adapter's
 * child-click listener, which either opens the transfer screen for the tapped voucher or returns
 * to HomeActivity. The fragment stays registered with EventBus from onStart to onDestroy, so
 * transfer events reload the list even while the fragment is stopped.
 */
package com.example.xiezang.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.TransferCardActivity
import com.example.xiezang.adapter.PrecedenceCardAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.TransferCardEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UseCardModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import com.alibaba.fastjson.JSONArray
import com.scwang.smart.refresh.header.ClassicsHeader


import kotlinx.android.synthetic.main.fragment_precedence_card.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrecedenceCardFragment : BaseFragment() {
    override fun initLayout() = R.layout.fragment_precedence_card
    /**
     * The vouchers of the last fetch, which replaces them; every reload path clears it before
     * requesting. Taps read the adapter's own rows, which stay until the reply.
     */
    val mList = ArrayList<UseCardModel>()
    /**
     * Holds the rows on screen; the transfer tap reads the tapped voucher from here by adapter
     * position.
     */
    var shopAdapter = PrecedenceCardAdapter()
    override fun initData(v: View?) {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = shopAdapter
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        GetVoucherList()
        initListener()
    }


    private fun initListener() {
        // Child clicks reach the listener below only for view ids registered here, so a new
        // tappable view in the row layout needs its own call.
        shopAdapter.addChildClickViewIds(R.id.iv_transfer)
        shopAdapter.addChildClickViewIds(R.id.tv_use)

        shopAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_transfer -> {
                    startActivity(
                        Intent(context, TransferCardActivity::class.java).putExtra("type", "1")
                            .putExtra("model", shopAdapter.getItem(position))
                    )
                }
                R.id.tv_use -> {
                    val intent = Intent(context, HomeActivity::class.java)
                    // NEW_TASK with CLEAR_TASK finishes every activity in the task first, so
                    // HomeActivity becomes its root and Back does not return to this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }
        // A pull clears the held rows and refetches; the refresh header is stopped by
        // finishRefresh in either callback.
        refreshLayout.setOnRefreshListener{
            mList.clear()
            GetVoucherList()
        }
    }

    private fun GetVoucherList() {
        // Dismissed in onSuccess or onError below.
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("type", "1")
        // The request is posted only while the fragment has a context and the params object is
        // non-null; otherwise nothing is sent.
        context?.let { c ->
            params?.let { p ->
                OkClient.getInstance()?.post(p, "UserInfo/GetVoucherList",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetVoucherList", c, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            // The view is gone when the reply comes after the user left.
                            refreshLayout?.finishRefresh()
                            val body = response!!.body()
                            // Only status "1" changes the list; any other status leaves the rows
                            // already shown.
                            if (body != null && "1" == body.status) {
                                val array = JSONArray.parseArray(
                                    EncryptUtil.httpdecrypt(body.data),
                                    UseCardModel::class.java
                                )
                                // Each reply replaces the list, so a transfer event during a
                                // pull-to-refresh does not show every voucher twice. When
                                // parseArray yields null, the adapter is reset to the empty list.
                                mList.clear()
                                array?.apply {
                                    mList.addAll(this)
                                }
                                shopAdapter.setList(mList)

                            }
                        }

                        override fun onError(response: Response<NewServiceModel>) {
                            super.onError(response)
                            loadingDialog?.dismiss()
                            refreshLayout?.finishRefresh()
                        }
                    })
            }
        }
    }

    /**
     * Runs on the main thread, which the adapter update needs; the event's content is ignored, and
     * a null message triggers a reload too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: TransferCardEvent?) {
        mList.clear()
        GetVoucherList()
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects registering the same subscriber twice, and onStart runs again after
        // every stop, so this check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
