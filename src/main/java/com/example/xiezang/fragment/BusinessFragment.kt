/*
 * Inflates fragment_main and hides its iv_back image; it loads no data and sets no listeners.
 */
package com.example.xiezang.fragment

import android.view.View
import android.widget.ImageView
import com.example.xiezang.R
import com.example.xiezang.base.BaseFragment

class BusinessFragment : BaseFragment() {
    override fun initLayout(): Int {
        return R.layout.fragment_main
    }

    override fun initData(mView: View?) {
        requireView().findViewById<ImageView>(R.id.iv_back).visibility=View.GONE
    }

}
