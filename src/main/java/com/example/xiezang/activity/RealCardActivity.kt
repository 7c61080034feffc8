/*
 * Lists the user's voucher entries, filtered by the selected tab. The tab position, as a string,
 * is sent as is_exchange to UserInfo/GetVoucherEntity. Switching tabs clears mList and fetches
 * again. Each reply is decrypted, parsed into RealCardModel rows and appended before the list is
 * handed to RealCardAdapter.
 */
package com.example.xiezang.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.adapter.RealCardAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.RealCardModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_real_card.*

class RealCardActivity : BaseActivity() {

    val mList = ArrayList<RealCardModel>()
    var realCardAdapter = RealCardAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_real_card
    }

    override fun initData() {
        tv_title.text = "实物券"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = realCardAdapter
        GetVoucherEntity()
        initListener()
    }

    // Holds the selected tab position as a decimal string, so "0" matches the first tab before any
    // selection is made.
    private var is_exchange:String="0"
    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // If tab is null, the safe call makes this the string "null".
                is_exchange = tab?.position.toString()
                // Clearing before the new request keeps rows from the previous tab out of the list
                // when the reply is appended.
                mList.clear()
                GetVoucherEntity()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    private fun GetVoucherEntity() {
        val params = OkClient.getParamsInstance().params
        params?.put("is_exchange", is_exchange)
        // The tab this request is for; a reply for an earlier tab is dropped below.
        val exchange = is_exchange
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params,"UserInfo/GetVoucherEntity",object : OkClient.EntityCallBack<NewServiceModel>("GetVoucherEntity",context,NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // For example, selecting tab 0 and then tab 1 quickly leaves is_exchange at
                    // "1", so the late reply captured with "0" returns here unused.
                    if (exchange != is_exchange) return
                    val body = response!!.body()
                    if (body != null) {
                        if ("1"==body.status){
                            val listData = JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), RealCardModel::class.java)
                            // Rows are appended rather than replaced, so mList holds only the
                            // current tab's rows because it was cleared on the tab change.
                            listData?.let { mList.addAll(it) }
                            realCardAdapter.setList(mList)
                        }
                    }
                }
            })
        }
    }
}
