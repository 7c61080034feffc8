/*
 * Shows the user's vouchers of type "2" in a pull-to-refresh list, where each row can open the
 * voucher's detail screen or jump back to the home screen to use it. initData binds the
 * RecyclerView and refresh header, starts the first load, then attaches the listeners. The pull
 * gesture and any TransferCardEvent posted on EventBus both lead to GetVoucherList. GetVoucherList
 * posts to the server, decrypts the reply's data field, replaces mList with the parsed rows and
 * hands them to the adapter. The event subscription is added in onStart, guarded against double
 * registration, and removed in onDestroy.
 */
package com.example.xiezang.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.TransferCardActivity
import com.example.xiezang.adapter.TransferCardAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.TransferCardEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UseCardModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransferCardFragment : BaseFragment() {
    /**
     * The vouchers of the last fetch, which replaces them. Taps read the adapter's own rows,
     * which stay until the reply.
     */
    val mList = ArrayList<UseCardModel>()
    /**
     * Created with the fragment and bound to the RecyclerView in initData; in this class,
     * GetVoucherList is the only place that gives it rows.
     */
    var shopAdapter = TransferCardAdapter()
    override fun initData(v: View?) {
        // requireView throws while the fragment has no view, so initData must run after the layout
        // from initLayout has been inflated.
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = shopAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        GetVoucherList()
        initListener()
    }

    private fun initListener() {
        // Child clicks fire only for view ids registered here, so a new tappable view in the row
        // layout must be added the same way before the when below can see it.
        shopAdapter.addChildClickViewIds(R.id.iv_imag)
        shopAdapter.addChildClickViewIds(R.id.tv_use)
        shopAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.tv_use ->{
                    val intent = Intent(context, HomeActivity::class.java)
                    intent.putExtra("statuCar","2")
                    // CLEAR_TASK together with NEW_TASK finishes every activity in the current
                    // task and starts HomeActivity as the root of a fresh one, so Back does not
                    // return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                R.id.iv_imag ->{
                    // The row object itself is passed as the "model" extra, so UseCardModel has to
                    // be Serializable or Parcelable for this putExtra call to compile.
                    startActivity(Intent(context, TransferCardActivity::class.java)
                        .putExtra("type","2")
                        .putExtra("model",shopAdapter.getItem(position)))
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Only the backing list is emptied here; the adapter keeps its rows, and the
                // reply's setList swaps them in one step.
                mList.clear()
                GetVoucherList()
            }

        })
    }

    private fun GetVoucherList() {
        // loadingDialog is nullable; it is closed in both onSuccess and onError.
        loadingDialog?.show()
        // The parameters come from OkClient's shared params holder; when they are null, or the
        // fragment is detached so context is null, no request is sent.
        val params = OkClient.getParamsInstance().params
        params?.put("type","2")
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params
                    ,"UserInfo/GetVoucherList", object : OkClient.EntityCallBack<NewServiceModel>("GetVoucherList",it, NewServiceModel::class.java){
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            // Stops the pull-to-refresh header on any successful response,
                            // whatever the status. The view is gone when the reply comes after
                            // the user left.
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            // response is asserted non-null; a null body or a status other than
                            // "1" leaves mList and the adapter as they were.
                            response!!.body()?.let { model ->
                                if ("1"==model.status){
                                    // The data field arrives encrypted; it is decrypted and then
                                    // parsed by fastjson as a JSON array of UseCardModel rows.
                                    val list = JSONArray.parseArray(EncryptUtil.httpdecrypt(model.data),
                                        UseCardModel::class.java)
                                    // Each reply replaces the list, so two reloads at once do
                                    // not show the vouchers twice.
                                    mList.clear()
                                    if (null!=list){
                                        mList.addAll(list)
                                    }
                                    // Runs even when parsing gives null; the adapter is then
                                    // emptied.
                                    shopAdapter.setList(mList)
                                }
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>) {
                            super.onError(response)
                            loadingDialog?.dismiss()
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_transfer_card
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferCardEvent) {
        mList.clear()
        GetVoucherList()
    }
    override fun onStart() {//注册事件
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {//解绑事件
        super.onDestroy()
        // The subscription lasts from the first onStart to onDestroy, so events posted while the
        // fragment is stopped still reload the list.
        EventBus.getDefault().unregister(this)
    }
}
