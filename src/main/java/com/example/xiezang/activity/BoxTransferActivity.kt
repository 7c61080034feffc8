/*
 * Transfers one collectible, passed in by the caller, to another user named by the keyword the
 * user types. It gives the transfer button three outcomes. An empty recipient shows a toast. An
 * account whose stored flag_pwd is "0" is sent to set an operation password. Otherwise a password
 * popup asks for the operation password, and its result drives the BlindBox/TransferBlindBox
 * request. On success a TransferEvent is posted on the default EventBus and the screen closes.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.BlindBoxModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.KeyBoardUtils
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.pay.PassValitationPopwindow
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import org.greenrobot.eventbus.EventBus
import java.security.NoSuchAlgorithmException

class BoxTransferActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_transfer_box
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "藏品转赠"
        // The starting intent must carry a BlindBoxModel under "model"; the cast fails if it is
        // missing or of another type.
        shopDetailModel = intent.getSerializableExtra("model") as BlindBoxModel
        GlideUtils.loadImage(this.context, shopDetailModel.l_pic1, findViewById<QMUIRadiusImageView>(R.id.iv_product))
        findViewById<TextView>(R.id.tv_product_name).text = shopDetailModel.source_name
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_transfer -> {
                // Hides the keyboard first so the popup or toast is not covered by it.
                KeyBoardUtils.hideKeyboard(v);
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_user).getText().toString())) {
                    ToastUtil.showShort(context, "转赠人不能为空");
                    return;
                } else if (StorageAppInfoUtil.getInfo("flag_pwd", context) == "0") {
                    ToastUtil.showShort(this.context, "请先设置操作密码")
                    var intent: Intent = Intent()
                    intent.setClass(this.context, SetPayPasswordActivity::class.java)
                    startActivity(intent);
                } else {
                    // The popup is anchored to the transfer button, and the transfer runs only
                    // from its success callback.
                    PassValitationPopwindow(
                        context, findViewById<TextView>(R.id.tv_transfer),
                        object : PassValitationPopwindow.OnInputNumberCodeCallback {

                            override fun onSuccess(code: String?) {
                                // A null code from the popup is ignored, so no request is made.
                                if (code != null) {
                                    TransferBlindBox(code)
                                }
                            }
                        })
                }
            }
        }
    }


    /**
     * Builds the request from three values: the box id, the hashed operation password and the
     * recipient keyword.
     */
    private fun TransferBlindBox(strPswd: String) {
        val params: HttpParams?
        params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("b_id", shopDetailModel.b_id);
        }
        try {
            if (params != null) {
                // The password is sent as the 16-character MD5 form produced by Md5.getMD516, not
                // as plain text.
                params.put("op_pwd", Md5.getMD516(strPswd));
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace();
        }

        if (params != null) {
            // The recipient is read again from the field here, after the popup succeeds.
            params.put("keyword", findViewById<EditText>(R.id.et_user).getText().toString());
        }
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params, "BlindBox/TransferBlindBox", object :
                    OkClient.EntityCallBack<NewServiceModel>("TransferBlindBox", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(context, "转赠成功");
                            // Other screens subscribed to TransferEvent learn of the transfer
                            // before this one finishes.
                            EventBus.getDefault().post(TransferEvent())
                            finish()
                        }
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Holds an empty placeholder until initData replaces it with the model from the intent.
     */
    private var shopDetailModel: BlindBoxModel = BlindBoxModel()
}
