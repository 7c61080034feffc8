/*
 * Runs a transfer of one collection item, passed in the launching intent, to another user named by
 * the text in et_user. Tapping tv_transfer checks that the field is not empty, then CheckUserInfo
 * asks the server about that user, decrypts the reply and shows a confirm dialog with the user's
 * name and avatar. On OK, the app either sends the user to set an operation password or opens a
 * password popup. The popup's input goes to TransferNFT, which posts the transfer and closes the
 * screen on success. Both requests read et_user when they are sent, and both use the
 * shopDetailModel loaded in initData.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferEvent
import com.example.xiezang.model.CheckUserModel
import com.example.xiezang.model.MyShopDetailModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.KeyBoardUtils
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.ViewUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.pay.PassValitationPopwindow
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import org.greenrobot.eventbus.EventBus
import java.security.NoSuchAlgorithmException

class TransferActivity : BaseActivity(), View.OnClickListener {
    var shopDetailModel = MyShopDetailModel()
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "藏品转赠"
        // The caller must put a MyShopDetailModel under "model", because the non-null cast throws
        // if the extra is missing or of another type.
        shopDetailModel = intent.getSerializableExtra("model") as MyShopDetailModel
        // The card row shows only when "first" is exactly "1". A null or any other value hides it,
        // and the same extra is sent later as is_vouc.
        findViewById<LinearLayout>(R.id.ll_card).visibility =
            if (intent.getStringExtra("first") == "1") View.VISIBLE else View.GONE
        GlideUtils.loadImage(context, shopDetailModel.url, findViewById<QMUIRadiusImageView>(R.id.iv_product))
        findViewById<TextView>(R.id.tv_product_name).text = shopDetailModel.name
        findViewById<TextView>(R.id.tv_user).text = shopDetailModel.issuer
        findViewById<TextView>(R.id.tv_num).text = shopDetailModel.code
    }

    override fun initLayout(): Int {
        return R.layout.activity_transfer
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_back -> {
                finish()
            }
            R.id.tv_transfer -> {
                KeyBoardUtils.hideKeyboard(v)
                // Only the empty check is done here, and whether the user exists is left to the
                // server in CheckUserInfo.
                if(StringUtil.isEmpty(findViewById<EditText>(R.id.et_user).text.toString())){
                    ToastUtil.showShort(context,"转赠人不能为空")
                    return
                }
                CheckUserInfo()
            }
        }
    }

    //藏品转赠接口
    fun TransferNFT(op_pwd: String) {
        // If no shared params map is available, the transfer silently does nothing.
        val map = OkClient.getParamsInstance().params ?: return
        map.put("n_id", shopDetailModel.n_id)
        try {
            // The server gets the MD5 hash from getMD516, not the typed password. If MD5 is
            // unavailable, op_pwd is left out and the request is still sent.
            map.put("op_pwd", Md5.getMD516(op_pwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        map.put("keyword", findViewById<EditText>(R.id.et_user).text.toString())
        // The transfer sends the raw "first" extra, so a missing extra sends null.
        map.put("is_vouc", intent.getStringExtra("first"))
        context?.let {
            OkClient.getInstance()?.post(map, "NFT/TransferNFT", object : OkClient.EntityCallBack<NewServiceModel?>(
                "TransferNFT",
                it,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    // Only a body with status "1" counts as success. A null body or any other
                    // status leaves the screen open with no message from this method.
                    if (null != model && "1" == model.status) {
                        ToastUtil.showShort(context, "转赠成功")
                        // The TransferEvent is posted before finish, so subscribers hear of the
                        // transfer while this activity still exists.
                        EventBus.getDefault().post(TransferEvent())
                        finish()
                    }
                }
            })
        }
    }

    //校验转赠人信息是否正确
    private fun CheckUserInfo() {
        val map = OkClient.getParamsInstance().params ?: return
        map.put("keyword", findViewById<EditText>(R.id.et_user).text.toString())
        context?.let {
            OkClient.getInstance()?.post(map, "UserInfo/CheckUserInfo", object : OkClient.EntityCallBack<NewServiceModel?>(
                "CheckUserInfo",
                it,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    if (null != model && "1" == model.status) {
                        // The data field is encrypted, so it is decrypted with httpdecrypt before
                        // fastjson maps it to CheckUserModel for the dialog.
                        val checkUserModel = JSONObject.parseObject(
                            EncryptUtil.httpdecrypt(model.data),
                            CheckUserModel::class.java
                        )
                        ViewUtils.showUserDialog(context, false, shopDetailModel.name,
                            checkUserModel.u_name,checkUserModel.u_headimgurl,
                            object : ViewUtils.OnChoseDialogClickCallback {
                                override fun clickOk() {
                                    // A stored flag_pwd of "0" means no operation password is set,
                                    // so the user is sent to SetPayPasswordActivity instead of the
                                    // popup.
                                    if (StorageAppInfoUtil.getInfo(
                                            "flag_pwd",
                                            context
                                        ) == "0"
                                    ) {
                                        ToastUtil.showShort(context, "请先设置操作密码")
                                        val intent = Intent()
                                        intent.setClass(context, SetPayPasswordActivity::class.java)
                                        startActivity(intent)
                                    }else{
                                        //打开交易密码验证窗口
                                        PassValitationPopwindow(context, findViewById<TextView>(R.id.tv_transfer),
                                            object : PassValitationPopwindow.OnInputNumberCodeCallback{
                                                override fun onSuccess(code: String?) {
                                                    // A null code from the popup starts no transfer.
                                                    if (code != null) {
                                                        TransferNFT(code)
                                                    }
                                                }
                                            })
                                    }
                                }
                                // Cancelling the dialog starts no transfer, and the user can edit
                                // et_user and tap again.
                                override fun clickCancel() {
                                }
                            })
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
