/*
 * Shows a paged list of notices and opens NoticeDetailActivity with the tapped notice's doc_id.
 * initData only sets up the list and listeners; loading happens in onStart, which clears mList,
 * resets count to 1 and fetches page 1, so returning to the screen rebuilds it from scratch.
 * GetNoticeList decrypts the reply, parses it with Gson element by element into NoticeModel
 * objects, appends them to mList and refreshes the adapter. start stays true only after a full
 * page of 10, and the load-more listener uses it to request the next page or end loading.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.xiezang.R
import com.example.xiezang.adapter.NoticeAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.NoticeModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.lzy.okgo.model.Response

class NoticeActivity : BaseActivity() {

    val mList = arrayListOf<NoticeModel>()
    var noticeAdapter = NoticeAdapter()
    var start = true
    private var count = 1
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "公告列表"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = noticeAdapter
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Reaching the bottom fetches page count+1 while start holds; otherwise the footer is
        // ended.
        noticeAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                GetNoticeList()
            } else {
                noticeAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        noticeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context, NoticeDetailActivity::class.java)
                    .putExtra("id", mList[position].doc_id)
            )
        }
    }

    private fun GetNoticeList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.apply {
            put("pageCount", "10")
            put("pageIndex", count)
        }
        context?.let {
            if (params != null) {
                OkClient.getInstance()
                    ?.post(params, "Index/GetNoticeList", object :
                            OkClient.EntityCallBack<NewServiceModel>(
                                "GetNoticeList",
                                it,
                                NewServiceModel::class.java
                            ) {
                            override fun onSuccess(response: Response<NewServiceModel>?) {
                                super.onSuccess(response)
                                this@NoticeActivity.loadingDialog?.dismiss()
                                response!!.body()?.let {
                                    if ("1" == it.status) {
                                        val json: String? = EncryptUtil.httpdecrypt(it.data)
                                        val gson = Gson()
                                        // The decrypted payload is read as a JSON array, and each
                                        // element is mapped to a NoticeModel one at a time.
                                        val array: JsonArray =
                                            JsonParser().parse(json).asJsonArray
                                        val dataList: ArrayList<NoticeModel> = arrayListOf()
                                        for (bean in array) {
                                            val data = gson.fromJson(bean, NoticeModel::class.java)
                                            dataList.add(data)
                                        }
                                        mList.addAll(dataList)
                                        // An empty array gives size 0 and sets start false, while
                                        // exactly 10 rows keeps paging on.
                                        start = dataList.size == 10
                                        noticeAdapter.setList(mList)
                                    }
                                }
                            }

                        })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Clearing first and restarting at page 1 keeps rows from being duplicated each time the
        // activity returns to the foreground.
        mList.clear()
        count = 1
        GetNoticeList()
    }

    override fun initLayout(): Int {
        return R.layout.activity_notice
    }
}
