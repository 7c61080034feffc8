/*
 * Lets the user look up a referrer by phone number and then bind to them, in two server steps. A
 * tap on search checks the typed number with UserInfo/CheckUpUser. If that succeeds, the found
 * person's avatar and name are shown and the confirm button is enabled and restyled; if it fails,
 * they are hidden and the button is disabled. Confirm then posts the number to
 * UserInfo/BindUpUser. A successful bind returns result code 100 to the caller and closes the
 * screen.
 */
package com.example.xiezang.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.BindFriendModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class BindPeopleActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_bind_people
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "绑定推荐人"
    }

    /**
     * Handles back, confirm and search by view id; other ids fall through the when and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.btn_confirm -> {
                //绑定确定
               BindUpUser()
            }
            R.id.tv_search -> {
                // An empty phone field stops the search with a toast, so no request is sent for a
                // blank number.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())) {
                    ToastUtil.showShort(context, "手机号码不能为空")
                } else {
                    CheckUpUser()
                }
            }
        }
    }

    /**
     * Sends the bind request. The phone is read from the field at the moment of the tap, not taken
     * from the earlier search result.
     */
    private fun BindUpUser() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        params?.put("phone", findViewById<EditText>(R.id.et_search).text.toString())
        // Copied into a local so the null check smart-casts it and the callback captures a
        // non-null context.
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/BindUpUser",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "BindUpUser",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        // Only a status of "1" counts as success; any other status leaves the
                        // screen open and silent here.
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(context, "绑定成功" )
                            // Result code 100 tells the launching screen that a referrer was bound
                            // before this one finishes.
                            setResult(100)
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * Checks whether the typed phone belongs to a user who can be bound. The outcome drives both
     * the person card and whether confirm can be tapped.
     */
    private fun CheckUpUser() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        params?.put("phone", findViewById<EditText>(R.id.et_search).text.toString())
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "UserInfo/CheckUpUser",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "CheckUpUser",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            // The payload arrives encrypted in body.data; it is decrypted first
                            // and then parsed into a BindFriendModel for the avatar and name.
                            val userInfoModel: BindFriendModel = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(body.data),
                                BindFriendModel::class.java
                            )
                            findViewById<LinearLayout>(R.id.ll_people).visibility =
                                View.VISIBLE
                            // Confirm becomes clickable only after a successful check, and the
                            // active background signals that to the user.
                            findViewById<TextView>(R.id.btn_confirm).isClickable = true
                            findViewById<TextView>(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_solid_login_corner_35)
                            GlideUtils.loadAvatar(
                                context,
                                userInfoModel.u_headimgurl,
                                findViewById<ImageView>(R.id.iv_product)
                            )
                            findViewById<TextView>(R.id.tv_product_name).text =
                                userInfoModel.u_name
                        } else {
                            // A refused search takes back the person of an earlier one.
                            findViewById<TextView>(R.id.btn_confirm).isClickable = false
                            findViewById<TextView>(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_solid_gray_corner_35)
                            findViewById<LinearLayout>(R.id.ll_people).visibility = View.GONE
                        }
                    }

                    // A failed request resets the screen to the same state as a refused search and
                    // shows the response message.
                    override fun onError(response: Response<NewServiceModel>) {
                        super.onError(response)
                        findViewById<TextView>(R.id.btn_confirm).isClickable = false
                        findViewById<TextView>(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_solid_gray_corner_35)
                        findViewById<LinearLayout>(R.id.ll_people).visibility = View.GONE
                        ToastUtil.showShort(context, response.message())
                    }
                })
        }
    }
}
