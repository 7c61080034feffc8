/*
 * Hosts two child pages in a tabbed pager and keeps the count in each tab title in step with the
 * server. GetMyNFTNum posts to NFT/GetMyNFTNum, decrypts and parses the reply as NFTNumModel,
 * writes nft_num and box_num into mSparseArray and asks the pager adapter to refresh. The counts
 * are fetched on first display and again each time the fragment is unhidden. They are also
 * refetched whenever a TransferEvent arrives while the fragment is registered, between onStart and
 * onDestroy.
 */
package com.example.xiezang.fragment

import android.util.SparseArray
import android.view.View

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.BankFragPagerAdapter
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.NFTNumModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.fragment_shop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopFragment : BaseFragment() ,View.OnClickListener{
    override fun initLayout() = R.layout.fragment_shop
    var mPagerAdapter: BankFragPagerAdapter? = null
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * Holds the tab titles keyed by page position, 0 for the first page and 1 for the second. The
     * adapter is handed this same instance, so later put calls change its titles without a new
     * assignment.
     */
    val mSparseArray = SparseArray<String>()
    override fun initData(v: View?) {
        iv_back.visibility=View.GONE
        tv_title.text = "我的藏品"
        mFragmentList.add(CollectionFragment())
        mFragmentList.add(BlindBoxFragment())
        mPagerAdapter = BankFragPagerAdapter(fragmentManager, mFragmentList)
        // Titles start with a count of 0 until the first reply replaces them.
        mSparseArray.put(0,"我的藏品(0)")
        mSparseArray.put(1,"我的盲盒(0)")
        mPagerAdapter!!.titleArray = mSparseArray
        view_child.adapter = mPagerAdapter
        // Builds the tabs from the pager adapter's titles; TabLayout rebuilds them when the
        // adapter reports a data change.
        tl_tab.setupWithViewPager(view_child)
        GetMyNFTNum()
        initListener()
    }

    private fun GetMyNFTNum() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        context?.let { c ->
            params?.let { p ->
                OkClient.getInstance()?.post(p, "NFT/GetMyNFTNum",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetMyNFTNum", c, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val model = JSONObject.parseObject(
                                    EncryptUtil.httpdecrypt(body.data),
                                    NFTNumModel::class.java
                                )
                                // For example, nft_num 3 and box_num 0 put titles ending in (3)
                                // and (0) at positions 0 and 1.
                                mSparseArray.put(0,"我的藏品(${model.nft_num})")
                                mSparseArray.put(1,"我的盲盒(${model.box_num})")
                                // Without this call the tabs keep showing the old counts even
                                // though the array has changed.
                                mPagerAdapter?.notifyDataSetChanged()
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>) {
                            super.onError(response)
                            loadingDialog?.dismiss()
                        }
                    })
            }
        }
    }

    private fun initListener() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: TransferEvent?) {
       GetMyNFTNum()
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding does not recreate the view, so the counts are refetched here each time the
        // fragment is shown again.
        if (!hidden){
            GetMyNFTNum()
        }
    }

    override fun onClick(v: View?) {
       when(v?.id){

       }
    }
}
