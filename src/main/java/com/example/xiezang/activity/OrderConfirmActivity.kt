/*
 * Confirms the purchase of one item. initData reads the MainShopListModel from the "model" extra
 * into shopModel and shows its name, price, image and tags. The "first" extra decides whether the
 * card row is visible. The purchase button requires the terms checkbox before SubmitOrder posts
 * the item id and the "first" value to CoinMall/SubmitOrder. SubmitOrderCallBack reads shopModel
 * back from this activity to pass the name and price to PayActivity.
 */
package com.example.xiezang.activity

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.MainShopListModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.GlideUtils
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.clickWithTrigger
import com.example.xiezang.myUtils.okgo.OkClient
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class OrderConfirmActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts as a blank model, and initData replaces it with the one from the intent. SubmitOrder
     * and SubmitOrderCallBack both read it.
     */
    var shopModel = MainShopListModel()

    override fun initLayout(): Int {
        return R.layout.act_order_confirm
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "确认订单"
        // The cast throws when the "model" extra is missing or holds another type.
        shopModel = intent.getSerializableExtra("model") as MainShopListModel
        findViewById<TextView>(R.id.tv_product_name).text = shopModel.l_name
        // tv_price shows a fixed quantity of 1, while the unit price l_danjia goes into tv_point
        // with a ￥ prefix.
        findViewById<TextView>(R.id.tv_price).text = "数量："+"1"
        findViewById<TextView>(R.id.tv_point).text = "￥"+shopModel.l_danjia
        // cateID "1" hides tv_cate. Any other value, including null, shows it.
        findViewById<TextView>(R.id.tv_cate).visibility = if (shopModel.cateID == "1") View.GONE else View.VISIBLE
        // With a null context, tv_phone gets null instead of the stored "chain_address" value.
        findViewById<TextView>(R.id.tv_phone).text = context?.let { StorageAppInfoUtil.getInfo("chain_address", it) }
        // Only "first" equal to "1" shows ll_card. SubmitOrder also sends the same extra as
        // is_vouc.
        findViewById<LinearLayout>(R.id.ll_card).visibility = if (intent.getStringExtra("first") == "1") View.VISIBLE else View.GONE
        GlideUtils.loadImage(context,shopModel.l_pic1,findViewById<QMUIRadiusImageView>(R.id.iv_product))
        // l_tag!! throws when the model has no tag list. An empty list shows no tags.
        val tagList = shopModel.l_tag!!
        if (tagList.isNotEmpty()) {
            // Tags map in order onto tv_tag_1 to tv_tag_3. For example, two tags fill tv_tag_1 and
            // tv_tag_2 and leave tv_tag_3 as the layout sets it. A list of more than three matches
            // no branch, so no tag view is changed.
            if (tagList.size == 1) {
                findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_1).text = tagList[0]
            } else if (tagList.size == 2) {
                findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_1).text = tagList[0]
                findViewById<TextView>(R.id.tv_tag_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_2).text = tagList[1]
            } else if (tagList.size == 3) {
                findViewById<TextView>(R.id.tv_tag_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_1).text = tagList[0]
                findViewById<TextView>(R.id.tv_tag_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_2).text = tagList[1]
                findViewById<TextView>(R.id.tv_tag_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tag_3).text = tagList[2]
            }
        }

        findViewById<Button>(R.id.btn_purchase).clickWithTrigger {
            // While the terms box is unchecked, a toast is shown and no order is posted.
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked){
                ToastUtil.showShort(context,"请选阅读，勾选使用条例")
                return@clickWithTrigger
            }

            SubmitOrder()
        }

    }

    private fun SubmitOrder(){
        val params = OkClient.getParamsInstance().params
        params?.run{
            put("p_id", shopModel.id)
        }

        params?.run {
            // is_vouc carries the "first" extra unchanged, so it is null when that extra is
            // absent.
            put("is_vouc", intent.getStringExtra("first"))
        }

        val activity = context
        activity?.let {
            // When params is null, neither value was added, and the function returns without
            // posting.
            if (params == null) return
            OkClient.getInstance()?.run {
                post(params, "CoinMall/SubmitOrder", SubmitOrderCallBack("SubmitOrder", it, NewServiceModel::class.java ,activity,this@OrderConfirmActivity,params))
            }
        }
    }

    /**
     * Only a view with id iv_bt_back closes the screen. Every other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_bt_back -> {
                finish()
            }
        }
    }

}
