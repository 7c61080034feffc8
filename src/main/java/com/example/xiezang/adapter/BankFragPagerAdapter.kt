/*
 * Serves a fixed list of fragments as pager pages, with only the current page resumed, and looks
 * up each page's title in titleArray by its index.
 */
package com.example.xiezang.adapter

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of fragments whose tab titles come from titleArray (key = page index).
 */
class BankFragPagerAdapter(fm: FragmentManager?, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * When this is null, or has no entry for an index, that page has no title.
     */
    var titleArray: SparseArray<String>? = null

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titleArray?.get(position)
}
