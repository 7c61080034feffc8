/*
 * Base for fragments that supply a layout id in initLayout and set themselves up in initData once
 * their view is inflated. It keeps the hosting activity from onAttach and makes a loading dialog
 * each time the view is created. When the fragment is destroyed, that dialog is dismissed if it is
 * still showing.
 */
package com.example.xiezang.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.example.xiezang.R
import com.example.xiezang.myUtils.ViewUtils

/**
 * Inflates initLayout() and calls initData with the new view once it exists.
 */
abstract class BaseFragment : Fragment() {
    abstract fun initLayout(): Int
    abstract fun initData(v: View?)
    var activityContext: Activity? = null
    var loadingDialog: Dialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog is built before inflation, so it already exists when initData runs;
        // activityContext was set earlier in onAttach.
        loadingDialog = ViewUtils.createLoadingDialog(activityContext, getString(R.string.loading_wait), false)
        return inflater.inflate(initLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }
}
