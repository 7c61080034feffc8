/*
 * Shows the user's blind boxes in a pull-to-refresh list and lets each row be transferred or
 * opened. Every load goes through GetMyBlindBoxList, which posts to the server, turns the reply's
 * data into BlindBoxModel rows and hands them to the adapter. The first load, pull-to-refresh and
 * any TransferEvent all call it. Opening a box posts its b_id, shows the prize in a BoxOpenDialog
 * and then posts a TransferEvent, which this fragment and any other subscriber take as a cue to
 * reload. The fragment stays registered on EventBus from onStart until onDestroy.
 */
package com.example.xiezang.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.activity.BoxTransferActivity
import com.example.xiezang.adapter.BlindBoxAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.BlindBoxModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.OpenBoxModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.dialog.BoxOpenDialog
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_blind_box.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//抽盲盒
class BlindBoxFragment : BaseFragment() {
    /**
     * The rows of the last fetch, which replaces them; reloads clear it first. Taps read the
     * adapter's own rows, which stay until the reply.
     */
    private val mList = ArrayList<BlindBoxModel>()
    /**
     * One adapter for the fragment's whole life; setList swaps its rows, and the tap listener
     * reads them by position.
     */
    private var blindBoxAdapter = BlindBoxAdapter()
    override fun initLayout(): Int {
        return R.layout.fragment_blind_box
    }

    override fun initData(mView: View?) {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = blindBoxAdapter
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        GetMyBlindBoxList()
        initListener()
    }

    private fun initListener() {
        // Only taps on these two child views reach the child-click listener below, so a new
        // tappable view in the row layout needs its id added here too.
        blindBoxAdapter.addChildClickViewIds(R.id.iv_transfer)
        blindBoxAdapter.addChildClickViewIds(R.id.tv_open)
        refreshLayout.setOnRefreshListener {
            mList.clear()
            GetMyBlindBoxList()
        }
        blindBoxAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_transfer->{
                    // The whole BlindBoxModel goes to BoxTransferActivity under the "model" extra,
                    // so it has to be a type putExtra accepts, Serializable or Parcelable.
                    startActivity(Intent(context,BoxTransferActivity::class.java)
                        .putExtra("model",blindBoxAdapter.getItem(position)))
                }
                // The row's b_id is asserted non-null with !!, so a row without one throws here
                // and sends no request.
                R.id.tv_open->{
                    //开盲盒拿nft
                    OpenBlindBox(blindBoxAdapter.getItem(position).b_id!!)
                }
            }
        }
    }

    private fun GetMyBlindBoxList() {
        loadingDialog?.show()
        val params: HttpParams? = OkClient.getParamsInstance().params
        val activity = context
        if (activity != null && params != null) {
            // Both onSuccess and onError dismiss the dialog and end the refresh, so the spinner
            // stops whatever the outcome.
            OkClient.getInstance()
                ?.post(params, "BlindBox/GetMyBlindBoxList",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetMyBlindBoxList", activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            // The view is gone when the reply comes after the user left.
                            refreshLayout?.finishRefresh()
                            // A null body or a status other than "1" leaves the rows on screen as
                            // they were.
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                // model.data goes through EncryptUtil.httpdecrypt and fastjson
                                // parses the result as a JSON array of BlindBoxModel. A null parse
                                // result still reaches setList with the cleared list, which
                                // empties the screen.
                                var array = JSONArray.parseArray(
                                    EncryptUtil.httpdecrypt(model.data),
                                    BlindBoxModel::class.java
                                )
                                // Each reply replaces the rows, so two reloads at once do
                                // not show them twice.
                                mList.clear()
                                array?.let {
                                    mList.addAll(it)
                                }
                                blindBoxAdapter.setList(mList)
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
    /**
     * Posts the box's b_id to BlindBox/OpenBlindBox. Unlike the list load, it shows no loading
     * dialog and has no onError override here.
     */
    private fun OpenBlindBox(id:String) {
        val params: HttpParams? = OkClient.getParamsInstance().params
        params?.put("b_id",id)
        val activity = context
        if (activity != null && params != null) {
            OkClient.getInstance()
                ?.post(params, "BlindBox/OpenBlindBox",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "OpenBlindBox", activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                // The reply is one OpenBoxModel; its r_name and r_pic feed the
                                // dialog and are asserted non-null.
                                val data = JSONObject.parseObject(
                                    EncryptUtil.httpdecrypt(model.data),
                                    OpenBoxModel::class.java
                                )
                                // The dialog is shown first, then the TransferEvent goes out. That
                                // event makes onEvent below reload this list and lets other
                                // subscribers such as CollectionFragment refresh theirs.
                                val dialog: BoxOpenDialog = BoxOpenDialog.Builder()
                                    .name(data.r_name!!).url(data.r_pic!!)
                                    .build()
                                dialog.isCancelable=true
                                // fragmentManager is null once the fragment is detached, so a
                                // reply that arrives after that throws here.
                                dialog.show(fragmentManager!!, "fragmentDialog")
                                //发送通知
                                EventBus.getDefault().post(TransferEvent())
                            }
                        }

                    })
        }
    }
    /**
     * Runs on the main thread for every posted TransferEvent, including the one this fragment
     * sends after opening a box, and reloads the list from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferEvent) {
        mList.clear()
        GetMyBlindBoxList()
    }
    /**
     * onStart runs each time the fragment comes back, but registration lasts until onDestroy.
     * Without the check, EventBus would reject the second register of the same subscriber.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {  //判断当前是否已注册，未注册则进行注册
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because unregistering waits until onDestroy, events still arrive and start reloads while
        // the fragment is stopped.
        EventBus.getDefault().unregister(this)
    }
}
