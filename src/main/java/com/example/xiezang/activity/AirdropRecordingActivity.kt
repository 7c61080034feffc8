/*
 * Shows a paged list of airdrop records from "UserInfo/GetAirdropRecord" with 10 records per page.
 * Each reply is decrypted with EncryptUtil and parsed as a JSON array. Its records are appended to
 * mList, and the whole list is then handed to the adapter. The load-more listener raises the page
 * number and requests again while the last page was full, and ends paging otherwise.
 */
package com.example.xiezang.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.example.xiezang.R
import com.example.xiezang.adapter.AirdropRecordAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.AirdropDecordModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_airdrop_recording.*

class AirdropRecordingActivity : BaseActivity() {
    // Accumulates every page loaded so far; setList replaces the adapter's content with this full
    // list each time.
    val mList = ArrayList<AirdropDecordModel>()
    var airdropRecordAdapter = AirdropRecordAdapter()
    // True while the last page was full, meaning another page may exist.
    var start = true
    // 1-based page index sent as pageIndex; it is raised before each load-more request.
    private var count = 1
    override fun initLayout(): Int {
        return R.layout.activity_airdrop_recording
    }

    override fun initData() {
        tv_title.text = "空投记录"

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = airdropRecordAdapter
        GetAirdropRecord()
        initListener()

    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        airdropRecordAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                GetAirdropRecord()
            } else airdropRecordAdapter.loadMoreModule.loadMoreEnd(false)
        }
    }

    private fun GetAirdropRecord() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        val context = context
        if (context == null || params == null) return
        OkClient.getInstance()?.post(
            params,
            "UserInfo/GetAirdropRecord",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetAirdropRecord",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    // A null body ends the callback after the loading dialog has been dismissed.
                    val bean = response!!.body() ?: return
                    if ("1" == bean.status) {
                        val decordList =
                            JSONArray.parseArray(
                                EncryptUtil.httpdecrypt(bean.data),
                                AirdropDecordModel::class.java
                            )
                        if (decordList != null) {
                            mList.addAll(decordList)
                            // A page of 10 keeps paging on, while a page of 7 sets start to false
                            // so the next load-more calls loadMoreEnd.
                            start = decordList.size == 10
                        }
                        airdropRecordAdapter.setList(mList)
                    }
                }
            })
    }
}
