/*
 * Shows the user's airdrop help list under a pull-to-refresh header. initData attaches the adapter
 * and then loads once; each refresh clears mList and loads again. The response is decrypted and
 * parsed into AirdropModel. Its nums fills tv_people, and its l_help items are appended to mList
 * before the list is passed to the adapter.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.AirdropAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.AirdropModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_my_airdrop.*

import java.util.ArrayList

/**
 * 我的空投
 */
class MyAirdropActivity : BaseActivity(), View.OnClickListener {
    /**
     * Collects rows across loads, and only the refresh listener empties it. A second
     * GetAirdropHelp call without clearing would append the same rows again.
     */
    val mList = ArrayList<AirdropModel.LHelpBean>()
    var airdropAdapter = AirdropAdapter()
    override fun initData() {
        tv_title.text = ("我的空投")
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = airdropAdapter
        GetAirdropHelp()
        initListener()
    }

    private fun initListener() {
        refreshLayout.setOnRefreshListener { refreshLayout ->
            mList.clear()
            GetAirdropHelp()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_airdrop
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_history -> startActivity(Intent(context, AirdropRecordingActivity::class.java))
        }
    }

    private fun GetAirdropHelp() {
        // The dialog shows for both the first load and pull-to-refresh. onSuccess dismisses it
        // along with the refresh header.
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            context?.let {
                OkClient.getInstance()?.post(params, "UserInfo/GetAirdropHelp",
                        object : OkClient.EntityCallBack<NewServiceModel?>("GetAirdropHelp",
                                context,
                                NewServiceModel::class.java
                        ) {
                            override fun onSuccess(response: Response<NewServiceModel?>?) {
                                super.onSuccess(response)
                                loadingDialog?.dismiss()
                                refreshLayout.finishRefresh()
                                val body = response!!.body()
                                if (body != null) {
                                    if ("1" == body.status) {
                                        val helpModel = JSONObject.parseObject(
                                                EncryptUtil.httpdecrypt(body.data),
                                                AirdropModel::class.java
                                        )
                                        tv_people.text = (helpModel.nums.toString())
                                        val lHelp = helpModel.l_help
                                        // A missing l_help adds nothing, but the current mList is
                                        // still passed to the adapter; after a refresh that list
                                        // is empty.
                                        if (lHelp != null) {
                                            mList.addAll(lHelp)
                                        }
                                        airdropAdapter.setList(mList)
                                    }
                                }
                            }
                        })
            }
        }
    }
}
