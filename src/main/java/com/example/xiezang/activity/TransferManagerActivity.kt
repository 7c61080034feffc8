/*
 * Shows transfer records in three swipeable pages, each with a tab: items, blind boxes and
 * coupons. initView pairs each fragment with a title keyed by its position and gives both to
 * BankFragPagerAdapter. It then links the TabLayout to the ViewPager and afterwards calls
 * initListener. initListener puts a custom tab_text view on each tab and switches backgrounds as
 * tabs are selected.
 */
package com.example.xiezang.activity

import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.xiezang.R
import com.example.xiezang.adapter.BankFragPagerAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.fragment.TransferBoxFragment
import com.example.xiezang.fragment.TransferFinalFragment
import com.example.xiezang.fragment.TransferListFragment
import com.google.android.material.tabs.TabLayout

class TransferManagerActivity  : BaseActivity() {

    /**
     * Fragment order must match the title keys 0 to 2 in mSparseArray, since both are indexed by
     * page position.
     */
    private  val mFragmentList: MutableList<Fragment> = ArrayList()
    private var mPagerAdapter: BankFragPagerAdapter? = null
    private val mSparseArray = SparseArray<String>()

    private fun initView(){
        findViewById<TextView>(R.id.tv_title).text = "转赠记录"
        mFragmentList.add(TransferListFragment())
        mFragmentList.add(TransferBoxFragment())
        mFragmentList.add(TransferFinalFragment())

        mPagerAdapter = BankFragPagerAdapter(supportFragmentManager, mFragmentList)
        mSparseArray.put(0, "藏品")
        mSparseArray.put(1, "盲盒")
        mSparseArray.put(2, "卡券")
        mPagerAdapter!!.titleArray = mSparseArray
        findViewById<ViewPager>(R.id.view_child).adapter = mPagerAdapter

        // Creates one tab per adapter page. This must run before initListener, because getTabAt
        // returns null for tabs that don't exist yet.
        findViewById<TabLayout>(R.id.tl_tab).setupWithViewPager(findViewById<ViewPager>(R.id.view_child))


        initListener()
    }

    private  fun initListener(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Loops once per title, which is 3 here, and skips any position that has no tab.
        val count = mSparseArray.size()
        for (i in 0 until count) {
            // 获取标签页
           val tabAt = findViewById<TabLayout>(R.id.tl_tab).getTabAt(i)

            if (tabAt != null) {
                // 设置标签页视图
                tabAt.setCustomView(R.layout.tab_text)
                val customView = tabAt.customView!!
                val title = customView.findViewById<TextView>(R.id.tab_text)
                title.text = mSparseArray.get(i)
                // The listener added below reacts only to later selection changes, so the first
                // tab's highlight is set here by hand.
                if (i == 0) {
                    tabAt.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_blue_corner_35)
                }
            }

        }

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_blue_corner_35)
            }

            // A tab that loses selection goes back to shape_solid_null, so only one tab shows the
            // blue background at a time.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_null)
            }
        })
    }
    override fun initLayout(): Int = R.layout.fragment_transfer_manager

    override fun initData() {
        initView()
    }
}
