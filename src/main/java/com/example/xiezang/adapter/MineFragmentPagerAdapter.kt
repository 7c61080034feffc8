/*
 * Shows a fixed list of fragments as ViewPager pages by attaching and detaching them instead of
 * removing them. The instantiateItem and destroyItem calls of one update pass share a single
 * FragmentTransaction, which finishUpdate commits and runs at once. Each fragment is tagged by
 * container id and position, so a page that comes back finds its detached fragment again.
 * setPrimaryItem marks one page at a time as visible.
 */
package com.example.xiezang.adapter

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

open class MineFragmentPagerAdapter(fm: FragmentManager, private val fragmentList: MutableList<out Fragment>) :
    PagerAdapter() {
    /**
     * Opened by the first instantiateItem or destroyItem of a pass. It is set back to null once
     * finishUpdate has committed it.
     */
    private var mCurTransaction: FragmentTransaction? = null
    /**
     * The page last given to setPrimaryItem. It is null until the first call.
     */
    private var mCurrentPrimaryItem: Fragment? = null
    private val mFragmentManager: FragmentManager

    init {
        mFragmentManager = fm
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        val itemId = getItemId(position)
        // The position is used as the id. For example, container id 7 and position 2 give the tag
        // "android:switcher:7:2".
        val name = makeFragmentName(container.id, itemId)
        var fragment = mFragmentManager.findFragmentByTag(name)
        if (fragment != null) {
            // A fragment that was detached earlier is attached again under its old tag, so it is
            // not added a second time.
            mCurTransaction!!.attach(fragment)
        } else {
            fragment = getItem(position)

            fragment?.let {
                mCurTransaction!!.add(
                    container.id,
                    it, makeFragmentName(container.id, itemId)
                )
            }
        }
        // New pages start with their menu hidden and their user-visible hint off, until
        // setPrimaryItem picks them.
        if (fragment != mCurrentPrimaryItem) {
            fragment?.setMenuVisibility(false)
            fragment?.setUserVisibleHint(false)
        }

        return fragment!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view is taken from the list fragment at this position, not from obj.
        container.removeView(fragmentList[position].view)
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        // Detaching leaves the fragment in the manager, so the tag lookup in instantiateItem can
        // find it later.
        mCurTransaction!!.detach(obj as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.setUserVisibleHint(false)
            }
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        if (mCurTransaction != null) {
            // Committing while state loss is allowed avoids an exception when the state is already
            // saved. The pending transactions then run at once, so page views exist when this call
            // returns.
            mCurTransaction!!.commitAllowingStateLoss()
            mCurTransaction = null
            mFragmentManager.executePendingTransactions()
        }
    }

    open fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The check compares references, so only the fragment's own root view matches.
        return (obj as Fragment).view === view
    }

    /**
     * Pager state is not restored, and saveState returns null, so fragments are matched again only
     * through their tags.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun saveState(): Parcelable? {
        return null
    }
    companion object {
        private fun makeFragmentName(viewId: Int, id: Long): String {
            return "android:switcher:" + viewId + ":" + id
        }
    }

}
