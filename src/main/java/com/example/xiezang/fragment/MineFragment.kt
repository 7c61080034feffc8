/*
 * Shows the user centre screen, loads the user's profile from the server each time it starts, and
 * lets the user change their avatar or open related screens. In onStart, loadData posts a request,
 * decrypts and parses the reply, and writes the user fields to app storage through saveUserData
 * before filling the views. Tapping the avatar opens the image picker with request code 100.
 * onActivityResult turns the first picked image into a string and passes it to UploadImg, which
 * loads the returned URL into the avatar. The copy button reads the chain address from storage, so
 * it copies whatever the last successful loadData saved.
 */
package com.example.xiezang.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.activity.AboutUsActivity
import com.example.xiezang.activity.AccountSafeActivity
import com.example.xiezang.activity.AuthActivity
import com.example.xiezang.activity.CardManagerActivity
import com.example.xiezang.activity.FriendActivity
import com.example.xiezang.activity.MyAirdropActivity
import com.example.xiezang.activity.MyOrderActivity
import com.example.xiezang.activity.NoticeActivity
import com.example.xiezang.activity.RealCardActivity
import com.example.xiezang.activity.ServiceActivity
import com.example.xiezang.activity.SettingActivity
import com.example.xiezang.activity.ShareImageActivity
import com.example.xiezang.activity.SynthesisActivity
import com.example.xiezang.activity.TransferManagerActivity
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UserInfo
import com.example.xiezang.myUtils.BitmapManage
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.okgo.model.Response

class MineFragment : BaseFragment() {

    /**
     * Hides the back arrow, sets the title and attaches every click handler; it looks views up
     * through requireView, so the fragment's view must already exist when this runs.
     */
    override fun initData(v: View?) {
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).text = "用户中心"
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initListener(){
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            // Request code 100 must match the check in onActivityResult, or the picked image is
            // never uploaded.
            startActivityForResult(Intent(activityContext,ImageGridActivity::class.java),100)
        }
        requireView().findViewById<TextView>(R.id.tv_auth).setOnClickListener {
            startActivity(Intent(activityContext,AuthActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_safe).setOnClickListener {
            startActivity(Intent(activityContext,AccountSafeActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_order).setOnClickListener {
            startActivity(Intent(activityContext,MyOrderActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_notice).setOnClickListener {
            startActivity(Intent(activityContext,NoticeActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_about).setOnClickListener {
            startActivity(Intent(activityContext,AboutUsActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_service).setOnClickListener {
            startActivity(Intent(activityContext,ServiceActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            startActivity(Intent(activityContext,SettingActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_card).setOnClickListener {
            startActivity(Intent(activityContext,CardManagerActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_share).setOnClickListener {
            startActivity(Intent(activityContext,FriendActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            startActivity(Intent(activityContext,ShareImageActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_give).setOnClickListener {
            startActivity(Intent(activityContext,MyAirdropActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_synthesis).setOnClickListener {
            startActivity(Intent(activityContext,SynthesisActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_real).setOnClickListener {
            startActivity(Intent(activityContext,RealCardActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mine_recording).setOnClickListener {
            startActivity(Intent(activityContext,TransferManagerActivity::class.java))
        }
        //点击复制
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // The copied text is the value saveUserData stored under "chain_address", not the
            // tv_address text. So it carries no "区块链地址：" prefix, and it is empty or stale if
            // loadData has not yet succeeded.
            val clipboard: ClipboardManager = activityContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Label",StorageAppInfoUtil.getInfo("chain_address",activityContext!!))
            clipboard.setPrimaryClip(clip)
            ToastUtil.showShort(activityContext,"复制成功")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData(){
        // If either the context or the request params are null, the request is skipped silently
        // and the views keep their previous contents.
        val params = OkClient.getParamsInstance().params
        val context = context?:return
        val p = params?:return
        // The callback is built with the "GetUserInfo" tag, the context and the model class, and
        // onSuccess calls super first so the base callback's handling runs before the fields are
        // read.
        OkClient.getInstance()?.post(p,"LoginRegist/GetUserInfo",object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context, NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val data = response!!.body()
                if (data != null) {
                    // Only status "1" updates anything; any other status leaves storage and views
                    // unchanged.
                    if ("1" == data.status) {
                        // The data field is encrypted, so it is decrypted with
                        // EncryptUtil.httpdecrypt and the resulting text is parsed by fastjson
                        // into UserInfo.
                        val userInfo = JSONObject.parseObject(EncryptUtil.httpdecrypt(data.data),UserInfo::class.java)
                        // Storage is written before the view check, so the saved profile is
                        // refreshed even when the screen has already been left.
                        saveUserData(userInfo.m_UserInfo!!)
                        // The view is gone when the reply comes after the user left.
                        if (view == null) return
                        // The avatar is replaced only when a URL is present, so an empty value
                        // keeps the image already shown.
                        if (!StringUtil.isEmpty(userInfo.m_UserInfo?.u_headimgurl)){
                            GlideUtils.loadAvatar(activityContext,userInfo.m_UserInfo?.u_headimgurl,requireView().findViewById<ImageView>(R.id.iv_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.m_UserInfo?.u_name
                        requireView().findViewById<TextView>(R.id.tv_phone).text = "手机号"+userInfo.m_UserInfo?.u_sj
                        // Only the exact string "0" hides the unread badge; any other value,
                        // including null, shows it with that text, for example "3" shows a badge
                        // reading 3.
                        if (userInfo.m_UserInfo?.msg_noread == "0"){//公告
                            requireView().findViewById<TextView>(R.id.tv_notice_num).visibility = View.GONE
                        }else{
                            requireView().findViewById<TextView>(R.id.tv_notice_num).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_notice_num).text = userInfo.m_UserInfo?.msg_noread
                        }
                        // Only the exact string "0" counts as unverified. Any other realAuth
                        // value, null included, takes the verified branch, which shows
                        // chain_address, hides the go-verify link and shows the copy button.
                        if (userInfo.m_UserInfo?.realAuth == "0"){
                            //地址
                            requireView().findViewById<TextView>(R.id.tv_address).text = "区块链地址：实名认证之后自动生成"
                            //是否认证
                            requireView().findViewById<TextView>(R.id.tv_auth_show).text = "暂未认证"
                            requireView().findViewById<TextView>(R.id.tv_auth_show).setTextColor(Color.WHITE)
                            requireView().findViewById<TextView>(R.id.tv_auth_show).setBackgroundResource(R.drawable.shape_solid_auth_corner_10)
                            //去认证
                            requireView().findViewById<TextView>(R.id.tv_auth).visibility = View.VISIBLE
                            //复制控件
                            requireView().findViewById<TextView>(R.id.tv_copy).visibility = View.GONE
                        }else{
                            //地址
                            requireView().findViewById<TextView>(R.id.tv_address).text = "区块链地址："+userInfo.m_UserInfo!!.chain_address
                            //是否认证
                            requireView().findViewById<TextView>(R.id.tv_auth_show).text = "已认证"
                            // The verified badge uses a brown text colour on the second auth
                            // background, while the unverified badge is white on the first.
                            requireView().findViewById<TextView>(R.id.tv_auth_show).setTextColor(Color.parseColor("#6C2A09"))
                            requireView().findViewById<TextView>(R.id.tv_auth_show).setBackgroundResource(
                                R.drawable.shape_solid_auth2_corner_10)
                            //去认证
                            requireView().findViewById<TextView>(R.id.tv_auth).visibility = View.GONE
                            //复制控件
                            requireView().findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * 用户头像上传
     */
    private fun UploadImg(base64: String) {

        // The image string is added under "u_headimgurl", and the request is dropped without
        // notice when the context or params are missing.
        val params = OkClient.getParamsInstance().params
        params?.put("u_headimgurl",base64)
        val context = context ?:return
        val p = params ?:return
        OkClient.getInstance()?.post(p,"UserInfo/UploadHeadImg",object : OkClient.EntityCallBack<NewServiceModel>("UploadHeadImg", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val data = response!!.body()
                if (data != null) {
                    if ("1" == data.status) {
                        // The decrypted reply is trimmed by one character at each end before
                        // loading. For example, a nine-character reply "\"a/b.png\"" becomes
                        // a/b.png.
                        val url = EncryptUtil.httpdecrypt(data.data)
                        // The check comes after decryption but before any view lookup, because the
                        // upload can finish after the view is destroyed.
                        if (view == null) return
                        GlideUtils.loadAvatar(activityContext,url?.substring(1,url.length-1),requireView().findViewById<ImageView>(R.id.iv_avatar))
                    }
                }
            }
        })
    }

    /**
     * Supplies the layout that holds every view ID looked up in this fragment.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Writes nine profile fields, including the token and realAuth, under fixed keys. Other code
     * reads these values back by the same keys, as the copy handler does with "chain_address".
     */
    private fun saveUserData(item: UserInfo.MUserInfoBean){
        StorageAppInfoUtil.putInfo(activityContext, "uid", item.id)
        StorageAppInfoUtil.putInfo(activityContext, "u_name", item.u_name)
        StorageAppInfoUtil.putInfo(activityContext, "u_headimgurl", item.u_headimgurl)
        StorageAppInfoUtil.putInfo(activityContext, "u_sj", item.u_sj)
        StorageAppInfoUtil.putInfo(activityContext, "u_zh", item.u_zh)
        StorageAppInfoUtil.putInfo(activityContext, "token", item.token)
        StorageAppInfoUtil.putInfo(activityContext, "flag_pwd", item.flag_pwd)
        StorageAppInfoUtil.putInfo(activityContext, "realAuth", item.realAuth)
        StorageAppInfoUtil.putInfo(activityContext, "chain_address", item.chain_address)
    }

    /**
     * Refreshing in onStart reloads the profile whenever the fragment becomes visible again. For
     * example, the auth badge is updated after returning from AuthActivity.
     */
    override fun onStart() {
        super.onStart()
        loadData()
    }

    /**
     * A null Intent, as when the picker is closed without a selection, ends handling before the
     * result code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) { return }
        //是否有返回数据
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The picker returns its selection as a serializable list under EXTRA_RESULT_ITEMS.
            val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>?
            if (requestCode == 100){
                // Only the first selected image is used; its path and the sizes 600 and 600 go to
                // BitmapManage.bitmapToString, and the returned string is uploaded.
                UploadImg(BitmapManage.bitmapToString(images!![0].path,600,600))
            }
        }
    }
}
