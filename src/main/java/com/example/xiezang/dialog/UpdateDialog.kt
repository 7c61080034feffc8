/*
 * Shows a non-cancelable update prompt with the version and message text passed in through
 * getInstance. Tapping update either opens otherUrl in a viewer or downloads the APK through
 * OkHttp3Util. The download callbacks post messages to UIHandler, which moves the progress bar,
 * restores the button on failure, and on success stores the file and starts installApk. Once
 * canInstall is true, later taps install the stored file directly. On newer Android versions
 * installApk goes through FileProvider and the unknown-sources permission.
 */
package com.example.xiezang.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.example.xiezang.R
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.myUtils.DeviceUtils
import com.example.xiezang.myUtils.PermissionUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okHttp.OkHttp3Util
import com.lzy.okgo.OkGo

import java.io.File
import java.lang.ref.WeakReference

class UpdateDialog : DialogFragment() {
    private var content: String? = null
    private var newVersion: String? = null
    private var downloadApkUrl: String? = null
    private var up: String? = null
    private var otherUrl: String? = null
    private var mActivity: Activity? = null
    /**
     * Created along with the dialog. The weak reference means a message that arrives after the
     * fragment is gone finds null and is dropped.
     */
    private val mHandler = UIHandler(WeakReference(this))
    private var mFile: File? = null
    /**
     * Becomes true only in the success branch of UIHandler, together with mFile; from then on the
     * update button installs instead of downloading again.
     */
    private var canInstall = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            content = arguments!!.getString("content")
            newVersion = arguments!!.getString("newVersion")
            downloadApkUrl = arguments!!.getString("url")
            up = arguments!!.getString("up")
            otherUrl = arguments!!.getString("otherUrl")
        }
        mActivity = activity
        setStyle(STYLE_NO_FRAME, R.style.MyProgressDialog)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null && dialog!!.window != null) {
            // The width is 70 percent of the screen, so a screen 1080 px wide gives 756 px. Both
            // touch-outside and back-key dismissal are turned off, so only iv_close closes the
            // dialog.
            dialog!!.window!!.setLayout((DeviceUtils.getScreenWidth(mActivity!!) * 0.7).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.by_hint_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        dialog!!.setCanceledOnTouchOutside(false)
        view?.findViewById<TextView>(R.id.tv_content)?.setText(newVersion)
        view?.findViewById<TextView>(R.id.msg)?.setText(content)
        view?.findViewById<Button>(R.id.btn_update)?.setOnClickListener(View.OnClickListener {
            // Nothing happens unless PermissionUtil.ALL returns true. An empty otherUrl means an
            // in-app download, and a non-empty one is handed to an ACTION_VIEW intent.
            if (PermissionUtil.ALL(mActivity)) {
                if (StringUtil.isEmpty(otherUrl)) {
                    // 已下载完成时直接安装
                    if (canInstall && mFile != null) {
                        installApk()
                        return@OnClickListener
                    }
                    // The button is hidden during the download so it cannot start a second one;
                    // the failure and success messages bring it back.
                    view?.findViewById<Button>(R.id.btn_update)?.setVisibility(View.GONE)
                    view?.findViewById<LinearLayout>(R.id.ll_updateing)?.setVisibility(View.VISIBLE)
                    downFile(downloadApkUrl)
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(otherUrl)
                    startActivity(intent)
                }
            }
        })
        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            // When up equals "1", closing also restarts LoginActivity in a fresh task, which
            // clears the existing back stack; any other value just dismisses.
            if ("1" == up) {
                mActivity!!.startActivity(
                        Intent(mActivity, LoginActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

    /**
     *  判断是否有网络
     */
    private fun getConnectedType(context: Context?): Int {
        // Returns the active network's type constant, or -1 when there is no context, no active
        // network, or it is not available; downFile treats -1 as offline.
        if (context != null) {
            val mConnectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null && mNetworkInfo.isAvailable) {
                return mNetworkInfo.type
            }
        }
        return -1
    }

    private fun downFile(httpUrl: String?) {
        // 拿到返回的网络状态，如果是不可以的，提示用户
        if (getConnectedType(mActivity) == -1) {
            ToastUtil.showShort(mActivity, getString(R.string.nonetwork))
            return
        }

        val fileDir = "xz.apk"
        // Each callback only posts a message to mHandler, which does all the view work. A what of
        // 0 means failure, 1 carries an Int percent, and 2 carries the file's absolute path as a
        // String.
        OkHttp3Util.download(mActivity, httpUrl!!, fileDir, object : OkHttp3Util.OnDownloadListener {
            override fun onDownloadSuccess(file: File?) {
                val msg = Message()
                msg.what = 2
                msg.obj = file?.absolutePath.toString()
                mHandler.sendMessage(msg)
            }

            override fun onDownloading(progress: Int) {
                val msg = Message()
                msg.what = 1
                msg.obj = progress
                mHandler.sendMessage(msg)
            }

            override fun onDownloadFailed(e: Exception?) {
                val msg = Message()
                msg.what = 0
                mHandler.sendMessage(msg)
            }
        })
    }

    private fun installApk() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file Uri cannot be shared with the installer. The file is therefore
            // wrapped in a content Uri from this FileProvider authority, and the intent is granted
            // read access to it.
            val contentUri = FileProvider.getUriForFile(mActivity!!, "com.example.xiezang.fileprovider", mFile!!)
            intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            // On Android O and later, a missing unknown-sources permission sends the user to its
            // settings page, and the method returns without installing. canInstall stays true, so
            // tapping the button again retries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val b: Boolean = mActivity!!.packageManager.canRequestPackageInstalls()
                if (!b) {
                    startInstallPermissionSettingActivity(mActivity!!)
                    return
                } else {
                    PermissionUtil.INSTALL_PACKAGES(mActivity)
                }
            }
            startActivity(intent)
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive")
            startActivity(intent)
        }
    }

    /**
     * 引导用户去设置界面打开权限
     * Android 8.0以后 移动第三方三方gapp需要额外的权限
     */
    private fun startInstallPermissionSettingActivity(context: Context) {
        //注意这个是8.0新API
        val packageURI: Uri = Uri.parse("package:" + context.packageName)
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Handles the three download messages on the looper of the thread that created the dialog.
     * Every view lookup is null-safe because the fragment's view may already be gone.
     */
    private class UIHandler(val mWeakRef: WeakReference<UpdateDialog>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val dialog = mWeakRef.get()
            if (dialog != null) {
                when (msg.what) {
                    0 -> {
                        // Failure only relabels and restores the update button; mFile and
                        // canInstall are left as they were.
                        dialog.view?.findViewById<Button>(R.id.btn_update)?.setText("请重新登录下载")
                        // The button comes back so the download can be tried again.
                        dialog.view?.findViewById<LinearLayout>(R.id.ll_updateing)?.setVisibility(View.GONE)
                        dialog.view?.findViewById<Button>(R.id.btn_update)?.setVisibility(View.VISIBLE)
                    }
                    1 -> {
                        if (dialog.view?.findViewById<ProgressBar>(R.id.pro_bar) == null) return
                        // msg.obj is the Int sent by onDownloading. For example, 42 sets the bar
                        // to 42 and the label to the updating text followed by 42%.
                        dialog.view?.findViewById<ProgressBar>(R.id.pro_bar)?.setProgress((msg.obj as Int))
                        dialog.view?.findViewById<TextView>(R.id.tv_progress)?.setText("正在更新..." + (msg.obj as Int) + "%")
                    }
                    2 -> {
                        if (dialog.view?.findViewById<Button>(R.id.btn_update) == null) return
                        // mFile is set before installApk runs because installApk reads it with !!.
                        dialog.mFile = File(msg.obj as String)
                        dialog.view?.findViewById<Button>(R.id.btn_update)?.setText("安装")
                        dialog.canInstall = true
                        dialog.view?.findViewById<LinearLayout>(R.id.ll_updateing)?.setVisibility(View.GONE)
                        dialog.view?.findViewById<Button>(R.id.btn_update)?.setVisibility(View.VISIBLE)
                        // Installation starts on its own after success. If installApk returns
                        // early for the permission page, the button, now labelled for install,
                        // leads back into it.
                        dialog.installApk()
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Builds the fragment with its five strings stored in arguments, any of which may be null.
         * The url value is stored under "url" and read back in onCreate as downloadApkUrl.
         */
        fun getInstance(content: String?, newVersion: String?, url: String?, up: String?, otherUrl: String?): UpdateDialog {
            val f = UpdateDialog()
            val args = Bundle()
            args.putString("content", content)
            args.putString("url", url)
            args.putString("newVersion", newVersion)
            args.putString("up", up)
            args.putString("otherUrl", otherUrl)
            f.arguments = args
            return f
        }
    }
}
