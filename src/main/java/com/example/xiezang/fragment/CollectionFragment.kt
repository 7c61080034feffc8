/*
 * Shows the user's items in a two-column pull-to-refresh grid and opens MyShopListActivity for a
 * tapped item. All loading goes through GetMyNFTClass, which posts to NFT/GetMyNFTClass, turns the
 * reply's data into ShopListModel items and gives them to the adapter. The first load,
 * pull-to-refresh and every TransferEvent all call it. Views are looked up with requireView()
 * during setup, and through the nullable view in callbacks, since a reply can arrive after the
 * view is gone.
 */
package com.example.xiezang.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.activity.MyShopListActivity
import com.example.xiezang.adapter.ShopAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.ShopListModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//我的收藏
class CollectionFragment : BaseFragment() {
    private val mList = ArrayList<ShopListModel>()
    private var shopAdapter = ShopAdapter()
    override fun initLayout(): Int {
        return R.layout.fragment_collection
    }
    /**
     * requireView() throws when the view does not exist yet, so this setup has to run after the
     * layout is inflated.
     */
    override fun initData(mView: View?) {
        val gridLayoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = shopAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        GetMyNFTClass()
        initListener()
    }

    private fun initListener() {
        // Passes the tapped item's p_id as "id" and its name as "title", read from the adapter's
        // rows, which stay until a reload's reply.
        shopAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    context,
                    MyShopListActivity::class.java
                ).putExtra("id", shopAdapter.getItem(position).p_id).putExtra("title",shopAdapter.getItem(position).name)
            )
        }
        // Pull-to-refresh runs the same load as the first fetch.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mList.clear()
            GetMyNFTClass()
        }
    }


    /**
     * Shows the loading dialog and posts the base params with no extra fields. The request is sent
     * only when both a context and the params exist.
     */
    private fun GetMyNFTClass() {
        loadingDialog?.show()
        val params: HttpParams? = OkClient.getParamsInstance().params
        val activity = context
        if (activity != null && params != null) {
            OkClient.getInstance()
                ?.post(params, "NFT/GetMyNFTClass",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetMyNFTClass", activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            // Refresh ends on any delivered response, even one whose status is not
                            // "1". The view is gone when the reply comes after the user left.
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            // Only status "1" changes the grid; a null body or any other status
                            // leaves the shown items as they were.
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                // model.data goes through EncryptUtil.httpdecrypt and is parsed as
                                // a JSON array of ShopListModel. A null parse leaves mList empty,
                                // so the grid is cleared.
                                var array = JSONArray.parseArray(
                                    EncryptUtil.httpdecrypt(model.data),
                                    ShopListModel::class.java
                                )
                                // Each reply replaces the list, so a reload event during a
                                // pull-to-refresh does not show every item twice.
                                mList.clear()
                                array?.let {
                                    mList.addAll(it)
                                }
                                // setList swaps the adapter's data for mList and redraws the grid.
                                shopAdapter.setList(mList)
                            }
                        }

                        // On error the dialog and spinner close, but the items already shown stay.
                        override fun onError(response: Response<NewServiceModel>) {
                            super.onError(response)
                            loadingDialog?.dismiss()
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        }

                    })
        }
    }


    /**
     * Every TransferEvent, such as the one BlindBoxFragment posts after a box is opened, reloads
     * the grid on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferEvent) {
        mList.clear()
        GetMyNFTClass()
    }
    /**
     * onStart repeats on each return while registration lasts until onDestroy, so the check keeps
     * EventBus from rejecting a second register.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {  //判断当前是否已注册，未注册则进行注册
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Events keep arriving and starting reloads while the fragment is stopped, until it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
