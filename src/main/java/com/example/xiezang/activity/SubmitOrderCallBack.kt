/*
 * Handles the reply to the order submission. When the body's status is "1", the data field is
 * decrypted and parsed into a SubmitOrderModel. PayActivity is then started from the
 * OrderConfirmActivity given to the constructor. That activity supplies the Intent's context and
 * the shopModel fields.
 */
package com.example.xiezang.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.SubmitOrderModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

/**
 * keyName, context and clazz go to OkClient.EntityCallBack. Only orderConfirmActivity is kept as a
 * property.
 */
class SubmitOrderCallBack(keyName: String, context: Context, clazz: Class<*>, activity: Activity?,private val orderConfirmActivity : OrderConfirmActivity,params :HttpParams?,) : OkClient.EntityCallBack<NewServiceModel>(keyName, context, clazz) {

    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        // response!! throws on a null response. A null body or any status other than "1" starts
        // nothing.
        val result = response!!.body()
        if (result != null) {
            if ("1" == result.status) {
                // PayActivity receives the extras "id", "name", "price" and "time".
                val model = JSONObject.parseObject(EncryptUtil.httpdecrypt(result.data),
                    SubmitOrderModel::class.java)
                // The order id and expire_time come from the decrypted response; the name and
                // price come from orderConfirmActivity's shopModel.
                orderConfirmActivity.startActivity(Intent(orderConfirmActivity.context, PayActivity::class.java).putExtra("id",model.o_id).putExtra("name",orderConfirmActivity.shopModel.l_name).putExtra("price",orderConfirmActivity.shopModel.l_danjia).putExtra("time",model.expire_time))
            }
        }
    }

}
