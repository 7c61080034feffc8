/*
 * Builds the home screen: a banner, a scrolling notice line and a paged list of gift rows in one
 * of two kinds, picked by the two mid images. initData sets up the views, starts three separate
 * requests (banner, notices, first list page) and then attaches the listeners. The list state is
 * shared: type picks the endpoint, count is the page index, start says whether another page may
 * exist, and mList holds every row fetched since the last reset. Refresh, kind switch and
 * load-more each reset or raise count before calling GetHotDtProdList, whose callback drops
 * replies that a newer request has overtaken. onStart and onStop start and stop the banner and
 * marquee, and an AuthEvent from EventBus re-reads realAuth to show or hide the ll_auth bar.
 */
package com.example.xiezang.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.xiezang.R
import com.example.xiezang.activity.AuthActivity
import com.example.xiezang.activity.NoticeActivity
import com.example.xiezang.activity.NoticeDetailActivity
import com.example.xiezang.activity.Shop2DDetailActivity
import com.example.xiezang.activity.Shop3DDetailActivity
import com.example.xiezang.adapter.ImageAdapter
import com.example.xiezang.adapter.MainShopAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.AuthEvent
import com.example.xiezang.model.BannerModel
import com.example.xiezang.model.MainShopListModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.NoticeModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.marqueeView.MarqueeView
import com.example.xiezang.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONArray
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页
 */
class MainFragment :BaseFragment() {

    /**
     * 0 requests Index/GetHotDtProdList and 1 requests Index/GetCalendarDtProd; only the two mid
     * image listeners change it.
     */
    private var type = 0

    /**
     * Picture URLs for the banner, filled by GetIndexBanner and handed to ImageAdapter.
     */
    val imageUrls = mutableListOf<String>()
    var noticeList = ArrayList<NoticeModel>()//公告集合
    /**
     * Holds the rows of every page loaded since the last reset; each successful reply gives the
     * adapter this whole list.
     */
    val mList = ArrayList<MainShopListModel>()//礼品展示集合
    var shopAdapter = MainShopAdapter()
    /**
     * Set after each page: true only when the page held exactly 10 rows, the pageCount sent, so a
     * full page lets load-more ask for the next one.
     */
    var start: Boolean = true//是否加载下一页
    /**
     * Sent as pageIndex and starts at 1; for example, after two successful load-mores it is 3.
     */
    private var count = 1//页码
    /**
     * The adapter is attached before the list request starts, so the first reply has somewhere to
     * go.
     */
    override fun initData(v: View?) {
        requireView().findViewById<ImageView>(R.id.iv_back).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).text="首页"

        //推荐礼品展示 2D 3D
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter=shopAdapter

        // The ll_auth bar shows only when the stored realAuth is exactly "0"; a null context gives
        // null and hides it. onStart and onEvent repeat this check.
        var realAuth=context?.let { StorageAppInfoUtil.getInfo("realAuth", it) }
        requireView().findViewById<LinearLayout>(R.id.ll_auth).visibility=if (realAuth=="0") View.VISIBLE else View.GONE

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        GetIndexBanner()
        GetNoticeList()
        GetHotDtProdList()
        initListener()
    }

    /**
     * Resumes what onStop paused and re-checks realAuth, since it may have changed while another
     * screen was on top.
     */
    override fun onStart() {
        super.onStart()
        if (requireView().findViewById<Banner<*, *>>(R.id.banner)!=null) {
            requireView().findViewById<Banner<*, *>>(R.id.banner).start()
        }
        requireView().findViewById<MarqueeView>(R.id.marqueeView).startFlipping()

        var realAuth=context?.let { StorageAppInfoUtil.getInfo("realAuth", it) }
        requireView().findViewById<LinearLayout>(R.id.ll_auth).visibility=if (realAuth=="0") View.VISIBLE else View.GONE

        // onStart runs on every return to the foreground, so the isRegistered check keeps the
        // fragment from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A pull-to-refresh restarts at page 1 with an empty mList; the request's callback
                // closes the refresh header.
                count = 1
                mList.clear()
                GetHotDtProdList()
            }
        })
        //公告点击事件
        requireView().findViewById<MarqueeView>(R.id.marqueeView).setOnItemClickListener(object : MarqueeView.OnItemClickListener {
            override fun onItemClick(position: Int, textView: TextView?) {
                // 无公告时显示的占位文字没有对应的公告
                if (position < noticeList.size) {
                    startActivity(Intent(context, NoticeDetailActivity::class.java).putExtra("id", noticeList[position].doc_id))
                }
            }
        })

        //展示礼品上拉加载
        shopAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                if (start) {
                    // count is raised before the request, so pageIndex asks for the next page. A
                    // failed request lowers it again.
                    count++
                    GetHotDtProdList()
                } else {
                    // When the last page held fewer than 10 rows, load-more ends without sending a
                    // request.
                    shopAdapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
        })

        shopAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps are ignored while refreshing. A reload empties mList before the new page
                // arrives, so the tapped row is read from the adapter, which still shows it.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)
                    return
                // A display_type of "1" opens Shop3DDetailActivity and any other value opens
                // Shop2DDetailActivity; both get the row's id.
                startActivity(
                    Intent(
                        context, if (shopAdapter.getItem(position).display_type=="1") Shop3DDetailActivity::class.java else Shop2DDetailActivity::class.java        ).putExtra("id", shopAdapter.getItem(position).id)
                )
            }
        })
        //跳转通知
        requireView().findViewById<ImageView>(R.id.tv_notice_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(context, NoticeActivity::class.java))
            }
        })
        requireView().findViewById<TextView>(R.id.tv_auth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(context, AuthActivity::class.java))
            }

        })

        //切换展示礼品
        requireView().findViewById<ImageView>(R.id.iv_mid_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A tap on the kind already shown sends no request.
                if (type == 0) {
                    return;
                }
                // type is set before the request so GetHotDtProdList picks the new endpoint, and a
                // reply still in flight for the old kind fails its kind check; both images switch
                // to the left-selected pair.
                type = 0;
                requireView().findViewById<ImageView>(R.id.iv_mid_left).setImageResource(R.mipmap.main_mid_left)
                requireView().findViewById<ImageView>(R.id.iv_mid_right).setImageResource(R.mipmap.main_mid_right)
                mList.clear()
                count = 1
                GetHotDtProdList();
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_mid_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (type == 1) {
                    return;
                }
                // Mirrors the left button: selects kind 1, swaps to the second image pair and
                // reloads from page 1.
                type = 1;
                requireView().findViewById<ImageView>(R.id.iv_mid_left).setImageResource(R.mipmap.main_mid_left_2)
                requireView().findViewById<ImageView>(R.id.iv_mid_right).setImageResource(R.mipmap.main_mid_right_2)
                mList.clear()
                count = 1
                GetHotDtProdList();
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.fragment_main
    }

    /**
     * 首页热门展示礼品
     */
    private fun GetHotDtProdList() {
        // Params come from OkClient's shared instance; pageCount stays at 10, the size that start
        // is compared against.
        var params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        // The type and page this request is for; a reply for another type or a later page is dropped below.
        val kind = type
        // Example: page 3 of kind 1 is in flight and the user switches to kind 0, so kind 1 !=
        // type 0 and the reply is dropped. If a refresh instead resets count to 1, then 3 > 1 and
        // it is dropped as well.
        val page = count
        val context = context

        // With no context or no params, no request is sent, so nothing closes a running refresh
        // header.
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, if (type== 0) "Index/GetHotDtProdList" else "Index/GetCalendarDtProd", object :OkClient.EntityCallBack<NewServiceModel>(
                    if (type== 0) "GetHotDtProdList" else "GetCalendarDtProd" , context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // The view is gone when the reply comes after the user left.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // A reply that a 2D/3D switch or reload has overtaken is not appended.
                    if (kind != type || page > count) return
                    response!!.body()?.let { it ->
                        if ("1" == it.status) {
                            // The data string is decrypted by EncryptUtil.httpdecrypt and parsed
                            // by fastjson into rows; only a status of "1" reaches this.
                            val list=JSONArray.parseArray(EncryptUtil.httpdecrypt((it.data)),
                                    MainShopListModel::class.java)
                            if (list!=null) {
                                mList.addAll(list)
                                // For example, 10 rows keeps start true and the next load-more
                                // asks for page count+1; 7 rows sets it false and the next
                                // load-more calls loadMoreEnd.
                                start = if (list.size == 10) true else false
                            }
                            // The whole accumulated list is set, so earlier pages stay in place
                            // beneath the new rows.
                            shopAdapter.setList(mList)
                        }
                    }
                }

                override fun onError(response: Response<NewServiceModel>) {
                    super.onError(response)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1 && page == count) {
                        count--
                        shopAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
        }
    }

    /**
     * 首页banner列表
     */
    private fun GetIndexBanner() {
        var params = OkClient.getParamsInstance().params
        val context = context

        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "Index/GetIndexBanner", object :OkClient.EntityCallBack<NewServiceModel>(
                "GetIndexBanner", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let { it ->
                        if ("1" == it.status) {
                            // Decoded the same way as the gift list, but parsed as BannerModel
                            // entries.
                            val bannerList = JSONArray.parseArray(EncryptUtil.httpdecrypt((it.data)), BannerModel::class.java)
                            for (model in bannerList) {
                                // Entries with a null ad_pic are skipped, so a banner index need
                                // not match an index in bannerList.
                                model.ad_pic?.let { imageUrls.add(it) }
                            }

                            // If the view is gone when the reply arrives, banner setup is skipped,
                            // though the URLs stay in imageUrls.
                            val banner = view?.findViewById<Banner<String, ImageAdapter>>(R.id.banner) ?: return@let
                            // The lifecycle observer lets the banner follow the fragment's
                            // lifecycle; the round corners are 20f and the indicator is
                            // RoundLinesIndicator.
                            banner.addBannerLifecycleObserver(this@MainFragment)//添加生命周期观察者
                                .setBannerRound(20f)
                                .setIndicator(RoundLinesIndicator(banner.context))
                                .setAdapter(ImageAdapter(imageUrls))
                        }
                    }
                }
            })
        }
    }


    /**
     *公告列表
     */
    private fun GetNoticeList() {
        var params = OkClient.getParamsInstance().params
        // Only the first page of up to 10 notices is requested; notices do not page.
        params?.put("pageIndex", "1")
        params?.put("pageCount", "10")
        val context = context

        if (context != null&& params != null) {
            OkClient.getInstance()?.post(params, "Index/GetNoticeList", object :OkClient.EntityCallBack<NewServiceModel>("GetNoticeList", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let { it ->
                        if ("1" == it.status) {
                            val notices = JSONArray.parseArray(EncryptUtil.httpdecrypt((it.data)), NoticeModel::class.java)
                            // New notices are appended and the whole list is redrawn, so the
                            // marquee's position n matches noticeList[n] for the click handler.
                            noticeList.addAll(notices)
                            fillMarquee(noticeList)
                        }
                    }
                }
            })
        }
    }

    /**
     * 加载轮播图消息
     */
    fun fillMarquee(list: List<NoticeModel>) {
        // Only non-null titles are kept. With none, one placeholder line goes in so the marquee
        // never starts empty; tapping it gives position 0 with noticeList empty, which the click
        // handler's size check skips.
        var list1 = mutableListOf<String>()
        for (item in list) {
            item.title?.let { list1.add(it) }
        }
        if (list1.size == 0) {
            list1.add("暂无公告")
        }
        // If the view is already gone, nothing is shown.
        view?.findViewById<MarqueeView>(R.id.marqueeView)?.startWithList(list1, R.anim.anim_bottom_in, R.anim.anim_top_out)
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent( auth: AuthEvent) {
        var realAuth=context?.let { StorageAppInfoUtil.getInfo("realAuth", it) }
        requireView().findViewById<LinearLayout>(R.id.ll_auth).visibility=if (realAuth=="0") View.VISIBLE else View.GONE

    }

    /**
     * Pauses the marquee and banner while the screen is hidden; onStart restarts them.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<MarqueeView>(R.id.marqueeView).stopFlipping()
        if (requireView().findViewById<Banner<*, *>>(R.id.banner)!=null) {
            requireView().findViewById<Banner<*, *>>(R.id.banner).stop()
        }

    }

    /**
     * Unregistering happens here rather than in onStop, so AuthEvents posted while the fragment is
     * stopped still reach onEvent.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

}
