/*
 * Shows the card wallet as two swipeable pages, priority-purchase cards and transfer cards, with a
 * tab strip bound to the pager. The tab titles carry card counts. They start at zero and are
 * filled in by UserInfo/GetVoucherNum, which runs on first load and again whenever a
 * TransferCardEvent arrives on the default EventBus. The activity subscribes from its first
 * onStart until onDestroy.
 */
package com.example.xiezang.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.BankFragPagerAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferCardEvent
import com.example.xiezang.fragment.PrecedenceCardFragment
import com.example.xiezang.fragment.TransferCardFragment
import com.example.xiezang.model.CardNumModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class CardManagerActivity : BaseActivity() {

    var mPagerAdapter: BankFragPagerAdapter? = null
    private val mFragmentList: MutableList<Fragment> = ArrayList<Fragment>()
    /**
     * Tab titles keyed by page index, 0 for priority-purchase cards and 1 for transfer cards. The
     * counts are rewritten in place here after each fetch.
     */
    val mSparseArray: SparseArray<String> = SparseArray<String>()

    override fun initLayout(): Int {
        return R.layout.fragment_shop
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "卡包"
        val precedenceCardFragment = PrecedenceCardFragment()
        mFragmentList.add(precedenceCardFragment)
        val transferCardFragment = TransferCardFragment()
        mFragmentList.add(transferCardFragment)
        mPagerAdapter = BankFragPagerAdapter(supportFragmentManager, mFragmentList)
        // Placeholder counts of zero are shown until the first fetch returns.
        mSparseArray.put(0, "优先购卡(0)")
        mSparseArray.put(1, "转赠卡(0)")
        // The adapter receives this SparseArray as its title source, so later put calls here feed
        // the titles it reports.
        mPagerAdapter!!.titleArray = mSparseArray
        findViewById<ViewPager>(R.id.view_child).setAdapter(mPagerAdapter)
        findViewById<TabLayout>(R.id.tl_tab).setupWithViewPager(findViewById<ViewPager>(R.id.view_child))
        // The fetch runs only after the adapter and tabs exist, because its callback calls
        // notifyDataSetChanged on mPagerAdapter.
        GetVoucherNum()
        initListener();
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    /**
     * Fetches both card counts and refreshes the tab titles. It shows the loading dialog before
     * posting and dismisses it in onSuccess.
     */
    private fun GetVoucherNum() {
        loadingDialog?.show()
        val params: HttpParams? = OkClient.getParamsInstance().params
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/GetVoucherNum",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetVoucherNum",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            // The counts arrive encrypted in body.data; they are decrypted and
                            // then parsed into a CardNumModel.
                            val cardNumModel: CardNumModel = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(body.data),
                                CardNumModel::class.java
                            )
                            // For example, yxgk_num 3 and zzk_num 1 give the titles "优先购卡(3)" and
                            // "转赠卡(1)".
                            mSparseArray.put(0, "优先购卡(" + cardNumModel.yxgk_num + ")")
                            mSparseArray.put(1, "转赠卡(" + cardNumModel.zzk_num + ")")

                            if (mPagerAdapter != null) {
                                // Notifying the adapter makes the pager, and the TabLayout bound
                                // to it, read the page titles again, which shows the new counts.
                                mPagerAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Runs on the main thread, so the refetch and its title updates start from the UI thread after
     * a transfer card event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferCardEvent) {
        GetVoucherNum();
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps repeated onStart calls from registering twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering here, not in onStop, keeps events flowing while the activity is in the
        // background.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
