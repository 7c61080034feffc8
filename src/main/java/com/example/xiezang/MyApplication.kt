/*
 * Sets up app-wide services when the process starts. onCreate first registers this object for
 * activity lifecycle callbacks and records the application context and a static instance. It then
 * sets up the network client, the X5 web core, the hidden-API warning flag, the image picker,
 * WeChat, Bugly and TigerTally, in that order. The instance and context are only assigned in
 * onCreate, so instance() and getContext() depend on it having run. Of the lifecycle callbacks,
 * only onActivityResumed does anything: it logs each resumed activity.
 */
package com.example.xiezang

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log

import com.aliyun.TigerTally.TigerTallyAPI
import com.example.xiezang.myUtils.AppUtils
import com.example.xiezang.myUtils.LogUtils
import com.example.xiezang.myUtils.PicassoImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk

import java.util.HashMap

class MyApplication : Application(), Application.ActivityLifecycleCallbacks {
    private var context: Context? = null

    override fun onCreate() {
        super.onCreate()

        // Once registered, the lifecycle overrides below get events for every activity in this
        // process.
        registerActivityLifecycleCallbacks(this)

        // Consent to the privacy policy is reported as granted before MobSDK.init is called.
        MobSDK.submitPolicyGrantResult(true)
        MobSDK.init(applicationContext)

        // regToAliTigerTally passes this field to TigerTallyAPI.init, so it must be set before
        // that call runs.
        context = applicationContext
        instance = this
        initOkgo()
        initX5WebView()
        // 关闭 Android P 上的隐藏 API 警告弹窗
        closeAndroidPDialog()
        initImagePicker()
        regToWx()
        initBugly()
        regToAliTigerTally()
    }

    /**
     * Stays null until regToWx creates it. The receiver registered there reads it on each
     * broadcast.
     */
    private var api: IWXAPI? = null

    private val APP_ID = "YOUR_WECHAT_APP_ID"
    private val APP_Key = "YOUR_TIGER_TALLY_APP_KEY"


    /**
     * Creates the WeChat API handle and registers APP_ID with it. It also listens for
     * ACTION_REFRESH_WXAPP broadcasts and registers the same APP_ID again each time one arrives.
     */
    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        if (api != null) {
            api!!.registerApp(APP_ID)
        }
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (api != null) {
                    api!!.registerApp(APP_ID)
                }
            }
        }, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
    }

    private fun regToAliTigerTally() {
        TigerTallyAPI.init(context, APP_Key, TigerTallyAPI.CollectType.DEFAULT)
    }

    private fun initBugly() {
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName
        // 获取当前进程名
        val processName = AppUtils.getProcessName(android.os.Process.myPid()).toString()
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // Only a process whose name equals the package name is marked as the process that uploads
        // reports.
        strategy.isUploadProcess = processName == null || processName == packageName
        // 初始化Bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    private var isForeground = false

    fun setRunForeground(isForeground: Boolean) {
        this.isForeground = isForeground
    }

    private fun initOkgo() {
        // A retry count of 0 means a failed request is reported at once and never resent. NO_CACHE
        // means responses are never read from or written to a cache.
        OkGo.getInstance().init(this)
            .setRetryCount(0) //设置错误重连次数
        OkGo.getInstance().setCacheMode(CacheMode.NO_CACHE)
    }

    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        // Sets the picker to one image at a time, with a camera entry and no crop step.
        imagePicker.imageLoader = PicassoImageLoader() //设置图片加载器
        imagePicker.isShowCamera = true //显示拍照按钮
        imagePicker.isCrop = false //允许裁剪（单选才有效）
        imagePicker.selectLimit = 1
    }

    private fun initX5WebView() {

        // This callback only logs whether the X5 core loaded: true means X5, false means the
        // system WebView. onCoreInitFinished does nothing.
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                //x5內核初始化完成回调，为true表示x5内核加载 ,false ，采用系统WebView
                LogUtils.d("onViewInitFinished is $arg0")
            }

            override fun onCoreInitFinished() {}
        }

        // The TBS settings are passed before initX5Environment, which reads them.
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        QbSdk.initX5Environment(this, cb)

    }

    /**
     * Uses reflection on two hidden framework classes. The first block makes the String
     * constructor of PackageParser$Package accessible. The second gets the current ActivityThread
     * and sets its mHiddenApiWarningShown flag to true, so the warning counts as already shown.
     * Each block catches its own exception, so if the first fails the second still runs.
     */
    private fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor =
                aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    companion object {
        private var instance: MyApplication? = null

        /**
         * The !! throws NullPointerException if this is called before onCreate has assigned
         * instance.
         */
        fun instance(): MyApplication {
            return instance!!
        }
    }

    fun getContext(): Context? {
        return context
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Logs the class name of each activity as it comes to the foreground, under the tag
        // Activity_Show.
        Log.i("Activity_Show", "Activity = " + activity.localClassName)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
