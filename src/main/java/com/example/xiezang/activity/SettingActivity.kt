/*
 * Shows the signed-in user's settings screen and sends edits to its name, push flag and avatar,
 * plus logout. initData starts two POST requests. Their callbacks decrypt the response data with
 * EncryptUtil.httpdecrypt, parse it with fastjson and write the values into views found by id.
 * Each edit goes through its own POST, and a name change calls loadData again so the screen shows
 * the new value. The labels shown in tv_address and tv_auth also act as state, because onClick
 * picks the next screen by comparing their text. The activity registers with EventBus in onStart
 * so that an AddressEvent reloads the default address.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.AddressEvent
import com.example.xiezang.model.AddressModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UserInfo
import com.example.xiezang.myUtils.BitmapManage
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.ViewUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.okgo.model.Response

import com.alibaba.fastjson.JSONObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the last default address parsed by GetDefaultAddress. It starts as an empty model and
     * is sent to AddressAddActivity as "addressBean" when the user opens an existing address.
     */
    var addressModel = AddressModel()
    override fun initData() {
        // Both requests are started here without waiting for each other, and their callbacks write
        // to different views.
        findViewById<TextView>(R.id.tv_title).text = "设置"
        loadData()
        GetDefaultAddress()
    }


    override fun initLayout(): Int {
        return R.layout.activity_setting
    }


    fun loadData() {
        val params = OkClient.getParamsInstance().params
        val context = context
        // When there is no context or no parameter map the request is skipped and the layout
        // defaults stay on screen.
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "LoginRegist/GetUserInfo",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        // Only status "1" is handled. A null body or any other status leaves the
                        // views unchanged. The data field is decrypted before it is parsed into
                        // UserInfo.
                        if (body != null && "1" == body.status) {
                            val jsonstring = EncryptUtil.httpdecrypt(body.data)
                            val userInfo = JSONObject.parseObject(jsonstring, UserInfo::class.java)
                            // The avatar is loaded only when a URL is present; otherwise the
                            // layout's image stays.
                            if (!StringUtil.isEmpty(userInfo.m_UserInfo?.u_headimgurl)) {
                                GlideUtils.loadAvatar(
                                    context,
                                    userInfo.m_UserInfo?.u_headimgurl,
                                    findViewById<ImageView>(R.id.iv_avatar)
                                )
                            }
                            findViewById<TextView>(R.id.tv_name).text = userInfo.m_UserInfo?.u_name
                            findViewById<TextView>(R.id.tv_phone).text = userInfo.m_UserInfo?.u_sj
                            // realAuth "0" shows 未认证, and any other value, null included, shows
                            // 已认证. onClick later compares this exact text.
                            findViewById<TextView>(R.id.tv_auth).text =
                                if (userInfo.m_UserInfo?.realAuth == "0") "未认证" else "已认证"

                            // The switch is checked only when flag_push equals "1".
                            findViewById<Switch>(R.id.switcher).setChecked(userInfo.m_UserInfo?.flag_push == "1")
                        }
                    }
                })
        }
    }


    private fun EditUserName(name: String) {
        val params = OkClient.getParamsInstance().params
        // Adds u_name to the parameter map from getParamsInstance before the post.
        params?.put("u_name", name)
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/EditUserName",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("EditUserName", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(context, "修改成功")
                            // Reloads the whole profile so tv_name shows the value the server now
                            // holds.
                            loadData()
                        }
                    }
                })
        }
    }


    private fun GetDefaultAddress() {
        val params = OkClient.getParamsInstance().params
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "CoinMall/GetDefaultAddress",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("GetDefaultAddress", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            var jsonstring = EncryptUtil.httpdecrypt(body.data)
                            // Replaces addressModel with the parsed one. The label falls back to
                            // 未绑定 when cityname is empty, and onClick reads that label to choose
                            // between adding and modifying an address.
                            addressModel = JSONObject.parseObject(jsonstring, AddressModel::class.java)
                            findViewById<TextView>(R.id.tv_address).text =
                                if (StringUtil.isEmpty(addressModel.cityname)) "未绑定" else addressModel.cityname
                        }
                    }
                })
        }
    }


    private fun EditPushflag(type: String) {
        val params = OkClient.getParamsInstance().params
        // type is "1" or "0", taken from the switch state in onClick.
        params?.put("flag_push", type)
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/EditPushflag",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("EditPushflag", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            // A success only shows a toast, and the switch keeps the state the
                            // user set.
                            ToastUtil.showShort(context, "修改成功")
                        }
                    }
                })
        }
    }

    /**
     * Dispatches by view id. Ids without a branch are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_back -> {
                finish()
            }
            R.id.ll_name -> {
                // The dialog hands the entered name to EditUserName. Cancel does nothing.
                ViewUtils.showChoseDialog01(context, true, object : ViewUtils.OnEditDialogClickCallback {
                    override fun clickCancel() {

                    }

                    override fun clickEditOk(name: String) {
                        EditUserName(name)
                    }

                })

            }
            R.id.switcher -> {
                // A Switch toggles itself before its click listener runs, so this reads and sends
                // the new state: checked sends "1", unchecked sends "0".
                EditPushflag(if (findViewById<Switch>(R.id.switcher).isChecked) "1" else "0")
            }
            R.id.ll_address -> {
                // Compares the label written by GetDefaultAddress. When it reads 未绑定 the add
                // screen opens plainly. Any other text opens it in modify mode with the current
                // addressModel.
                if (findViewById<TextView>(R.id.tv_address).text == "未绑定") {
                    startActivity(Intent(context, AddressAddActivity::class.java))

                } else {
                    startActivity(
                        Intent(context, AddressAddActivity::class.java)
                            .putExtra("isModify", true)
                            .putExtra("addressBean", addressModel)
                    )
                }
            }
            R.id.tv_phone -> startActivity(Intent(context, EditPhoneFirstActivity::class.java))
            R.id.iv_avatar -> {
                // Request code 100 is the value onActivityResult checks before uploading.
                startActivityForResult(Intent(context, ImageGridActivity::class.java), 100)
            }
            R.id.btn_exit -> {
                //退出登录
                StorageAppInfoUtil.clearKey(context)
                val intent = Intent(
                    context,
                    LoginActivity::class.java
                )
                // CLEAR_TASK combined with NEW_TASK removes every activity already in the task, so
                // pressing back on the login screen cannot return here. The stored key is cleared
                // before this happens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)

            }
            R.id.ll_auth -> {
                // Uses the same label comparison as ll_address. 未认证 leads to AuthActivity, and any
                // other text leads to AuthFinalActivity.
                if (findViewById<TextView>(R.id.tv_auth).text == "未认证") {
                    startActivity(Intent(context, AuthActivity::class.java))
                } else {
                    startActivity(Intent(context, AuthFinalActivity::class.java))
                }


            }
        }

    }

    private fun UploadImg(base64: String?) {
        val params = OkClient.getParamsInstance().params
        // base64 is the string BitmapManage.bitmapToString produced from the picked image. It is
        // sent as u_headimgurl.
        params?.put("u_headimgurl", base64)
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/UploadHeadImg",
                object :
                    OkClient.EntityCallBack<NewServiceModel>("UploadHeadImg", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            val msg = EncryptUtil.httpdecrypt(body.data)
                            // substring(1, length - 1) drops the first and last characters of the
                            // decrypted data. For example, the 7-character value "a.jpg" including
                            // its surrounding quotes becomes a.jpg, which is then loaded into the
                            // avatar.
                            GlideUtils.loadAvatar(context, msg?.substring(1, msg.length - 1), findViewById<ImageView>(R.id.iv_avatar))
                            ToastUtil.showShort(context, "修改成功")

                        }

                    }
                })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's RESULT_CODE_ITEMS together with request code 100, the code used when the avatar
        // is tapped, triggers an upload. Other results are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                val images: ArrayList<ImageItem> =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // Only the first picked image is used. Its path is passed to bitmapToString with
                // 600 and 600.
                if (requestCode == 100) {
                    UploadImg(BitmapManage.bitmapToString(images[0].path, 600, 600))
                }
            }

        }
    }


    /**
     * Delivered on the main thread. Any AddressEvent makes the screen request the default address
     * again and refresh the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddressEvent) {
        GetDefaultAddress()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a second register when onStart runs again after onStop,
        // because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events still arrive while the activity is stopped. This
        // pairs with the guarded register in onStart.
        EventBus.getDefault().unregister(this)
    }

}
