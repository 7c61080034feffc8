/*
 * Lets the user give a held card to another user, identified by whatever they type in the et_user
 * field. Tapping tv_transfer runs CheckUserInfo, which looks up that user and shows a confirmation
 * dialog. On OK the user either goes to set an operation password or enters one in a popup, and
 * the popup hands it to TransferVoucher. TransferVoucher posts the transfer, broadcasts
 * TransferCardEvent and closes the screen. Both requests read shopDetailModel, which init fills
 * from the launching intent.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.TransferCardEvent
import com.example.xiezang.model.CheckUserModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UseCardModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.KeyBoardUtils
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.ViewUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.pay.PassValitationPopwindow
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import java.security.NoSuchAlgorithmException
import org.greenrobot.eventbus.EventBus

class TransferCardActivity  : BaseActivity() ,View.OnClickListener {

    /**
     * Holds a default instance until init replaces it with the intent's model, so init must run
     * before either request reads v_id or v_name.
     */
    private var shopDetailModel:UseCardModel = UseCardModel()

    private  fun init(){
        findViewById<TextView>(R.id.tv_title).text = "藏品转赠"
        val type = intent.getStringExtra("type")
        // A "type" extra of "1" picks send_card; any other value, including a missing extra, picks
        // send_card_2.
        findViewById<ImageView>(R.id.iv_product).setImageResource(if(type == "1") R.mipmap.send_card else R.mipmap.send_card_2)

        // The caller must put a UseCardModel under "model"; if the extra is missing, the non-null
        // cast throws.
        shopDetailModel = intent.getSerializableExtra("model") as UseCardModel

        findViewById<TextView>(R.id.tv_product_name).text = shopDetailModel.v_name
        findViewById<TextView>(R.id.tv_user).text = shopDetailModel.l_name

    }



    /**
     * iv_back closes the screen, and tv_transfer starts the recipient lookup; clicks from any
     * other view fall through and do nothing.
     */
    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.iv_back ->{
                finish()
            }
            R.id.tv_transfer ->
            {
                KeyBoardUtils.hideKeyboard(p0)
                // An empty recipient is rejected with a toast before any request is sent.
                if(StringUtil.isEmpty(findViewById<EditText>(R.id.et_user).text.toString())){
                    ToastUtil.showShort(context, "转赠人不能为空")
                    return
                }
                CheckUserInfo()
            }
        }
    }

    /**
     * 转赠
     */
    fun TransferVoucher(op_pwd:String){

        val params = OkClient.getParamsInstance().params
        params?.put("v_id", shopDetailModel.v_id)

        try {
            // Only the Md5.getMD516 digest of the password is sent; if the algorithm is
            // unavailable, the field is left out and the request still goes.
            params?.put("op_pwd",Md5.getMD516(op_pwd));

        } catch (e:NoSuchAlgorithmException) {
            e.printStackTrace();
        }

        // The recipient is read again from the field at send time rather than taken from the
        // earlier lookup.
        params?.put("keyword",findViewById<EditText>(R.id.et_user).text.toString())


        // No request is made without a context or a params object.
        val context  = context ?:return
        params?:return
        OkClient.getInstance()?.post(params, "UserInfo/TransferVoucher", object : OkClient.EntityCallBack<NewServiceModel>("TransferVoucher",context,NewServiceModel::class.java){

            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val responseBody:NewServiceModel? = response!!.body()

                // Only status "1" counts as success; any other status does nothing further in this
                // override.
                if (responseBody != null && "1" == responseBody.status) {
                    ToastUtil.showShort(context, "转赠成功")
                    EventBus.getDefault().post(TransferCardEvent())
                    finish()

                }
            }
        })
    }

    /**
     * Posts the typed keyword, decrypts the matching user's details and asks for confirmation
     * before any transfer happens.
     */
    private fun CheckUserInfo(){
        val params = OkClient.getParamsInstance().params
        params?.put("keyword",findViewById<EditText>(R.id.et_user).text.toString())

        val context  = context ?:return
        params?:return
        OkClient.getInstance()?.post(params, "UserInfo/CheckUserInfo", object : OkClient.EntityCallBack<NewServiceModel>("CheckUserInfo",context,NewServiceModel::class.java){

            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val responseBody:NewServiceModel? = response!!.body()

                if (responseBody != null && responseBody.status == "1") {

                    // The response's data field is decrypted with EncryptUtil.httpdecrypt, then
                    // parsed into CheckUserModel.
                    val userDetailModel: CheckUserModel = JSONObject.parseObject(
                        EncryptUtil.httpdecrypt(responseBody.data),
                        CheckUserModel::class.java
                    )
                    // The dialog shows the card name with the found user's name and avatar;
                    // cancelling leaves everything unchanged.
                    ViewUtils.showUserDialog(context,false,shopDetailModel.v_name,userDetailModel.u_name,userDetailModel.u_headimgurl,object :
                        ViewUtils.OnChoseDialogClickCallback {

                        override fun clickCancel() {
                        }

                        override fun clickOk() {
                            // A stored flag_pwd of "0" sends the user to SetPayPasswordActivity,
                            // and the transfer does not resume by itself, so the user must tap
                            // again. Any other value opens the password popup.
                            if(StorageAppInfoUtil.getInfo(
                                    "flag_pwd",
                                    context
                                )=="0"){
                                ToastUtil.showShort(context, "请先设置操作密码")

                                val intent = Intent()
                                intent.setClass(context, SetPayPasswordActivity::class.java)
                                startActivity(intent)
                            }else{
                                // The popup is anchored to the transfer button, and a null code is
                                // ignored.
                                PassValitationPopwindow(context, findViewById<TextView>(R.id.tv_transfer), object :
                                    PassValitationPopwindow.OnInputNumberCodeCallback {
                                    override fun onSuccess(code: String?) {
                                        code?:return
                                        TransferVoucher(code)
                                    }
                                })
                            }
                        }
                    })

                }
            }
        })
    }

    override fun initLayout(): Int = R.layout.activity_transfer_card

    override fun initData() {
        init()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }
}
