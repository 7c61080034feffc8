/*
 * Shows a share card: on start it asks the server for a share link, decrypts the reply into a
 * ShareCodeModel and draws its url as a QR code in iv_code. Clicks on the back, WeChat, Moments
 * and save views all go through onClick. Before sharing or saving, onClick checks
 * PermissionUtil.ALL. Sharing and saving then take the cl_bg layout's drawing cache as a bitmap
 * and compress it as JPEG at quality 90 into a new MediaStore image row. Sharing turns that row
 * into a file path with getRealPathFromURI and hands it to ShareSDK. Saving reports the outcome
 * and keeps the row's Uri string in shareUrl.
 */
package com.example.xiezang.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.ShareCodeModel
import com.example.xiezang.myUtils.EncodingUtils
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.FileUtils
import com.example.xiezang.myUtils.PermissionUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import java.io.File
import java.io.IOException

class ShareImageActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the content Uri string of the most recent successful save; it stays empty until
     * saveImage succeeds.
     */
    private var shareUrl:String = ""
    override fun initLayout(): Int {
        return R.layout.activity_share_image
    }

    /**
     * The QR code shows up only later, when the asynchronous GetShareUrl callback succeeds; until
     * then iv_code keeps its layout image.
     */
    override fun initData() {
        var tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "分享好友"
        GetShareUrl()
    }

    /**
     * The share and save branches each return without acting when PermissionUtil.ALL is false. A
     * null view or any other id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> {
                this.finish()
            }
            R.id.tv_wechat -> {
                if (!PermissionUtil.ALL(context)) {
                    return
                }
                goShare(Wechat.NAME)
            }
            R.id.tv_wechat_friend -> {
                if (!PermissionUtil.ALL(context)) {
                    return
                }
                goShare(WechatMoments.NAME)
            }
            R.id.tv_save -> {
                if (!PermissionUtil.ALL(context)) {
                    return
                }
                saveImage()
            }
        }
    }

    /**
     * 获取分享链接
     * */
    private fun GetShareUrl(){
        val params = OkClient.getParamsInstance().params
        val context: Activity? = context
        // If the activity context or the shared params are missing, no request is sent and the QR
        // code stays blank.
        if (context == null || params == null)
            return
        OkClient.getInstance()?.post(params,
            "Index/GetShareUrl",
            object : OkClient.EntityCallBack<NewServiceModel>("GetShareUrl", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val result = response!!.body() ?: return
                    // Only status "1" counts as success. A null body or any other status leaves
                    // iv_code unchanged. On success, result.data goes through
                    // EncryptUtil.httpdecrypt before fastjson maps it to ShareCodeModel.
                    if ("1" == result.status) {
                        val bean: ShareCodeModel = com.alibaba.fastjson.JSONObject.parseObject(EncryptUtil.httpdecrypt(result.data),
                            ShareCodeModel::class.java
                        )
                        var ivCode = findViewById<ImageView>(R.id.iv_code)
                        // Encodes bean.url into a 200 by 200 pixel bitmap.
                        var qrcode = EncodingUtils.createQRCode(bean.url,200,200,null)
                        ivCode.setImageBitmap(qrcode)
                    }
                }
            })
    }

    /**
     * The name picks the ShareSDK platform: Wechat.NAME from the tv_wechat button,
     * WechatMoments.NAME from tv_wechat_friend.
     */
    private fun goShare(name : String){
        val relativeLayout = findViewById<ConstraintLayout>(R.id.cl_bg)
        // The cache is turned on and built first so that drawingCache returns what cl_bg currently
        // shows.
        relativeLayout.isDrawingCacheEnabled = true
        relativeLayout.buildDrawingCache()
        val bmp = relativeLayout.drawingCache
        val context = context
        if (context != null) {
            val contentResolver = context.contentResolver
            if (contentResolver != null) {
                // The empty ContentValues make a new image row on each call, so every share click
                // adds one more entry to the media store.
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues()
                )
                val outputStream = uri?.let {
                    context?.getContentResolver()?.openOutputStream(
                        it
                    )
                }
                // If the insert gave no Uri, nothing is shared and no message appears. The share
                // starts only when compress returns true.
                if (uri != null) {
                    outputStream.use { os ->
                        if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                            val sp = Platform.ShareParams()
                            sp.shareType = Platform.SHARE_IMAGE;//非常重要：一定要设置分享属性
                            // ShareSDK gets a file system path rather than the content Uri, so the
                            // row is resolved through getRealPathFromURI. If that lookup fails,
                            // the null path is passed along as is.
                            sp.setImagePath(getRealPathFromURI(context, uri))//图片路径
                            val sharePlatform = ShareSDK.getPlatform(name)
                            // Each of the three callbacks only shows a short toast for completion,
                            // error or cancel.
                            sharePlatform.platformActionListener =
                                object : PlatformActionListener {
                                    override fun onComplete(
                                        platform: Platform,
                                        i: Int,
                                        hashMap: HashMap<String, Any>
                                    ) {
                                        ToastUtil.showShort(context, "分享成功")
                                    }

                                    override fun onError(
                                        platform: Platform,
                                        i: Int,
                                        throwable: Throwable
                                    ) {
                                        ToastUtil.showShort(context, "分享失败")
                                    }

                                    override fun onCancel(platform: Platform, i: Int) {
                                        ToastUtil.showShort(context, "分享取消")
                                    }
                                }
                            sharePlatform.share(sp)//执行分享
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the DATA column of the first row the query returns. Any exception, such as a null Uri
     * or a null cursor, is printed and the method returns null. The finally block closes the
     * cursor on every path.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
        var cursor: Cursor? = null
        var result :String? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri!!, proj, null, null, null)
            val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            result = cursor.getString(column_index)
        }catch(e : Exception){
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return result
    }


    /**
     * Takes the same snapshot-and-insert steps as goShare, but reports the outcome instead of
     * sharing.
     */
    private fun saveImage() {
        val relativeLayout = findViewById<ConstraintLayout>(R.id.cl_bg)
        relativeLayout.isDrawingCacheEnabled = true
        relativeLayout.buildDrawingCache()
        val bitmap: Bitmap = relativeLayout.drawingCache
        val context = context
        if (context != null) {
            val contentResolver = context.contentResolver
            if (contentResolver != null) {
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues()
                )
                val outputStream = uri?.let {
                    context?.getContentResolver()?.openOutputStream(
                        it
                    )
                }
                // On success the toast shows and the Uri string goes into shareUrl. If compress
                // returns false, only the failure toast appears.
                if (uri != null) {
                    outputStream.use { os ->
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                            ToastUtil.showShort(context, "保存成功！")
                            shareUrl = uri.toString()
                        } else {
                            ToastUtil.showShort(context, "保存失败！")
                        }
                    }
                    // Returning here stops the fallback failure toast below once a row exists. A
                    // null context, resolver or Uri falls through to that toast.
                    return
                }
            }
        }
        ToastUtil.showShort(context, "保存失败！")
    }

    /**
     * 将指定的View转换成Bitmap
     */
    fun createViewBitmap(view: View): Bitmap {
        val width = view.width
        val height = view.height
        val mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap)
        view.draw(canvas)
        return mBitmap
    }

    /**
     * Writes the cl_bg snapshot through FileUtils to share.jpg inside the app's external "share"
     * folder. Each call replaces the same file name.
     */
    private fun saveCurrentImage() {
        val relativeLayout = findViewById<ConstraintLayout>(R.id.cl_bg)
        relativeLayout.isDrawingCacheEnabled = true //开启
        relativeLayout.buildDrawingCache()
        val bitmap: Bitmap = relativeLayout.drawingCache
        // 定义保存图片路径和图片名称
        val path = (FileUtils.getAppExternalFilePath(context, "share")
                + File.separator + "share" + ".jpg")
        try {
            FileUtils.saveFile(bitmap, path)
        } catch (e: IOException) {
            // After an IOException it tries once more, and only when the file does not exist. A
            // failure of that second attempt is not caught here.
            if (!File(path).exists()) {
                FileUtils.saveFile(bitmap, path)
            }
            e.printStackTrace()
        }
    }


}
