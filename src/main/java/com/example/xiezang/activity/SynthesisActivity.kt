/*
 * Shows the list of synthesizable collectibles and keeps it in step with synthesis done elsewhere.
 * GetSyntProdList posts to "NFT/GetSyntProdList", decrypts the response's data field, parses it
 * into SynthesisModel items, appends them to mList and hands mList to the adapter. Tapping a row
 * opens SynthesisDetailActivity with that row's id, and the title's right text opens
 * MySynthesisActivity. A SynthesisEvent clears mList and fetches again, and the subscription lasts
 * from the first onStart until onDestroy.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.xiezang.R
import com.example.xiezang.adapter.SynthesisAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.SynthesisEvent
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.SynthesisModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_synthesis.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SynthesisActivity : BaseActivity() {

    /**
     * Backs the adapter, and item clicks index into it by position, so it must hold exactly the
     * rows last passed to setList.
     */
    val mList = arrayListOf<SynthesisModel>()
    var synthesisAdapter = SynthesisAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_synthesis
    }

    override fun initData() {
        tv_title.text = "合成藏品"
        tv_right.visibility = View.VISIBLE
        tv_right.text = "我的合成"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = synthesisAdapter

        // Runs after the adapter is attached, so the list shows as soon as the response arrives.
        GetSyntProdList()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_right.setOnClickListener {
            startActivity(Intent(context,MySynthesisActivity::class.java))
        }

        synthesisAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                startActivity(
                    Intent(context,SynthesisDetailActivity::class.java)
                        .putExtra("id",mList[position].id)
                )
            }
        })
    }

    /**
     * Appends to mList rather than replacing it, so any caller that reloads must clear mList
     * first.
     */
    private fun GetSyntProdList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        val context = context
        if (context == null || params == null){
            return
        }
        OkClient.getInstance()?.post(
            params,
            "NFT/GetSyntProdList", object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "GetSyntProdList", context,
                    NewServiceModel::class.java
                ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val bean = response!!.body()
                    // Only status "1" counts as success; a null body or any other status leaves
                    // the list as it was, with the dialog already dismissed.
                    if (bean == null || "1" != bean.status) return
                    // The payload arrives encrypted in data; it is decrypted with
                    // EncryptUtil.httpdecrypt and parsed by fastjson as an array, and a null
                    // result adds nothing.
                    val jsonArray = JSONArray.parseArray(EncryptUtil.httpdecrypt(bean.data), SynthesisModel::class.java)
                    jsonArray?.let { mList.addAll(it) }
                    synthesisAdapter.setList(mList)
                }
            })
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SynthesisEvent) {
        // Must come before the reload, because GetSyntProdList appends to mList.
        mList.clear()
        GetSyntProdList()
    }


    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, and EventBus throws if an already
        // registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps events arriving while the detail screen is on top, so a
        // synthesis done there reloads this list in the background.
        EventBus.getDefault().unregister(this)
    }
}
