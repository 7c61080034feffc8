/*
 * Provides a shared base for activities. onCreate builds two loading dialogs, inflates the layout
 * id from initLayout, runs initData, then locks portrait and makes the status bar transparent.
 * Subclasses call checkPermission to request storage, camera and audio access in one batch, and
 * onRequestPermissionsResult shows a toast when the grant is partial. Lifecycle hooks report
 * foreground state to MyApplication, and onDestroy dismisses the dialogs and cancels OkGo requests
 * tagged with this activity.
 */
package com.example.xiezang.base

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.example.xiezang.MyApplication
import com.example.xiezang.R
import com.example.xiezang.myUtils.ViewUtils
import com.lzy.okgo.OkGo

import java.util.ArrayList

abstract class BaseActivity : FragmentActivity() {
    abstract fun initLayout(): Int
    abstract fun initData()
    /**
     * Assigned in onCreate before initData, so subclasses can use it there; being lateinit,
     * reading it any earlier throws.
     */
    lateinit var context: Activity
    var loadingDialog: Dialog? = null
    /**
     * Same loading message as loadingDialog but built with the cancelable flag set; it is private,
     * so subclasses only reach the non-cancelable one.
     */
    private var loadingDialogCanCancel: Dialog? = null
    private var mGrantedCount = 0
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this line has
        // to stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除activity上面的bar
        loadingDialog = ViewUtils.createLoadingDialog(this, getString(R.string.loading_wait), false)
        loadingDialogCanCancel = ViewUtils.createLoadingDialog(this, getString(R.string.loading_wait), true)
        context = this
        setContentView(initLayout())
        // Runs after the dialogs, context and content view exist, so initData can show a loader
        // and look up views.
        initData()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setWindowStatusBarColor(this@BaseActivity, R.color.transparent)
    }

    open fun setWindowStatusBarColor(activity: Activity, colorResId: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val decorView = window.decorView
                // Layout-fullscreen lets content draw under the status bar, and the transparent
                // colour from onCreate lets that content show through. Below API 23 nothing
                // changes, and any exception is only printed.
                val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(activity, colorResId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionList = ArrayList<String?>()
            if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA)
            }
            if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(this@BaseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            // Any missing permission leads to one batched request and a false return. The answer
            // arrives later through onRequestPermissionsResult, not here.
            if (permissionList.size != 0) {
                ActivityCompat.requestPermissions(this@BaseActivity, permissionList.toTypedArray(), REQ_PERMISSION_CODE)
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_PERMISSION_CODE) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++
                }
            }
            // For example, three permissions requested and two granted gives 2 != 3, so the toast
            // appears. The counter is then reset so the next request counts from zero.
            if (mGrantedCount != permissions.size) {
                Toast.makeText(this@BaseActivity, "用户没有允许需要的权限，加入通话失败", Toast.LENGTH_SHORT).show()
            }
            mGrantedCount = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null) {
            // Showing dialogs are dismissed here so their windows are not left attached to a
            // destroyed activity.
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
        if (loadingDialogCanCancel != null) {
            if (loadingDialogCanCancel!!.isShowing) {
                loadingDialogCanCancel!!.dismiss()
            }
        }
        // Stops any OkGo requests tagged with this activity once it is destroyed.
        OkGo.getInstance().cancelTag(this)
    }

    override fun onResume() {
        super.onResume()
        MyApplication.instance().setRunForeground(true)
    }

    override fun onPause() {
        super.onPause()
        MyApplication.instance().setRunForeground(false)
    }

    var show = true
    fun setBack(isShow: Boolean) {
        show = isShow
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here. Returning true without calling super keeps the
        // framework's own back handling from running, so only
        // ViewUtils.overridePendingTransitionBack acts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewUtils.overridePendingTransitionBack(this@BaseActivity)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
         * results carrying other codes are ignored there.
         */
        protected const val REQ_PERMISSION_CODE = 0x1000
    }
}
