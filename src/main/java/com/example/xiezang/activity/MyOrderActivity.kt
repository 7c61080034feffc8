/*
 * Shows the user's orders in a paged list filtered by a status tab, and opens a detail or payment
 * screen from a row. Each fetch posts the current type and count, decrypts the reply's data and
 * appends the parsed rows to mList before giving the whole list to the adapter. Load-more, tab
 * selection and an OrderEvent from EventBus all run the same fetch. A tab switch or an event first
 * clears mList and resets count to 1, while load-more increments count. The start flag is set from
 * the size of the last page and decides whether load-more fetches again or ends.
 */
package com.example.xiezang.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.xiezang.R
import com.example.xiezang.adapter.OrderListAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.OrderEvent
import com.example.xiezang.model.MyOrderModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderActivity:BaseActivity(){
    /**
     * Status filter sent as o_zt with every request; only the tab listener changes it.
     */
    var type="";
    /**
     * True while the last page received was full; it starts true so the first load-more may fetch.
     */
    var start=true
    /**
     * 1-based page index sent as pageIndex; a tab change or an OrderEvent resets it to 1, and each
     * load-more that fetches increments it.
     */
    private var count=1

    /**
     * Holds every row loaded for the current filter; it is cleared before each reload from page 1.
     */
    val mList=ArrayList<MyOrderModel>()
    var orderListAdapter=OrderListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_my_order
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text="我的订单"

        findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter=orderListAdapter

        // The first page is fetched with the initial empty filter and page 1, before the listeners
        // are attached.
        GetMyOrderByZT()

        initListener()
    }

    private fun initListener() {
        // Registering tv_sure sends taps on that view to the child-click listener below instead of
        // the row click listener.
        orderListAdapter.addChildClickViewIds(R.id.tv_sure)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        orderListAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore() {
                // For example, if page 2 returned 10 rows, start is still true and this asks for
                // page 3; if page 3 returns 4 rows, start becomes false and the next load-more
                // only calls loadMoreEnd.
                if (start){
                    count++
                    GetMyOrderByZT()
                }else{
                    orderListAdapter.loadMoreModule.loadMoreEnd()
                }
            }

        })

        orderListAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's own rows: mList may already be cleared for a reload.
                startActivity(Intent(context,OrderDetailActivity::class.java)
                .putExtra("id",orderListAdapter.getItem(position).o_id))
            }
        })

        orderListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id==R.id.tv_sure){
                    // The order id, product name, price and expiry time of the tapped row are
                    // passed to PayActivity.
                    startActivity(Intent(context,PayActivity::class.java)
                        .putExtra("id",orderListAdapter.getItem(position).o_id)
                        .putExtra("name",orderListAdapter.getItem(position).prod_name)
                        .putExtra("price",orderListAdapter.getItem(position).prod_money)
                        .putExtra("time",orderListAdapter.getItem(position).expire_time))
                }
            }
        })

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab position selects the order status filter; the first tab shows all orders
                var position=tab?.position
                // A null tab, or a position above 4, leaves type unchanged, but the list still
                // reloads below.
                when(position){
                    0->{
                        type=""
                    }
                    1->{
                        type="1"
                    }
                    2->{
                        type="2"
                    }
                    3->{
                        type="3"
                    }
                    4->{
                        type="4"
                    }
                }
                // Clearing the list and resetting the page first makes the new filter's rows
                // replace the old ones rather than join them.
                mList.clear()
                count=1
                GetMyOrderByZT()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    private fun GetMyOrderByZT() {
        val mDialog=loadingDialog
        mDialog?.show()
        var params=OkClient.getParamsInstance()?.params
        // The page size of 10 matches the full-page check in onSuccess.
        params?.put("pageCount","10")
        params?.put("pageIndex",count)
        params?.put("o_zt",type)
        // The filter and page this request is for; a reply for another filter or a later page is dropped below.
        val zt=type
        val page=count
        val context=context
        if (context!=null&&params!=null){
            val client=OkClient.getInstance()
            if (client!=null){
                client.post(params,"CoinMall/GetMyOrderByZT",object : OkClient.EntityCallBack<NewServiceModel>("GetMyOrderByZT",context,
                    NewServiceModel::class.java,){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The dialog is dismissed before the check for an outdated reply, so it
                        // also closes when that reply is dropped.
                        loadingDialog?.dismiss()
                        // A reply that a tab switch or reload has overtaken is not appended.
                        if (zt!=type||page>count) return
                        val body =response!!.body()
                        // Only status "1" counts as success; any other status leaves the list as
                        // it was.
                        if (body!=null&&"1"==body.status){
                            // The data field arrives encrypted and decrypts to a JSON array of
                            // MyOrderModel rows.
                            val mDecode=EncryptUtil.httpdecrypt(body.data)
                            var list= JSONArray.parseArray(mDecode,MyOrderModel::class.java)
                            if (list!=null){
                                // Pages are appended, so mList holds every page loaded so far. The
                                // adapter is then given this whole list.
                                mList.addAll(list)
                                // a full page means there may be more to load
                                start=list.size==10
                            }

                            // setList also runs when parsing gave null, and then shows the rows
                            // already held.
                            orderListAdapter.setList(mList)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>) {
                        super.onError(response)
                        loadingDialog?.dismiss()
                    }

                },)
            }
        }
    }

    /**
     * This is delivered on the main thread, so mList and the adapter are changed on the UI thread;
     * it reloads the current filter from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent){
        mList.clear()
        count=1
        GetMyOrderByZT()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, and EventBus throws if the same
        // subscriber registers twice, hence the check.
        var isRegistered = EventBus.getDefault().isRegistered(this)
        if (!isRegistered)
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts from the first onStart until destruction, so an OrderEvent posted
        // while the activity is stopped still reloads the list.
        EventBus.getDefault().unregister(this)
    }
}
