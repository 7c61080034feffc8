/*
 * Shows a searchable, paged list of the user's invitees along with total and verified counts.
 * DirectUser posts a page size of "10", the page index count and the keyword. It then decrypts the
 * reply, appends that page's l_user rows to mList and passes mList to the adapter. Load-more
 * raises count while the start flag allows it. A search resets count to 1 and clears mList before
 * loading again.
 */
package com.example.xiezang.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.FriendListAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.FriendListModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.KeyBoardUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class FriendListActivity: BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_friend_list
    }

    val mList: ArrayList<FriendListModel.LUserBean> = ArrayList()
    var shopAdapter: FriendListAdapter = FriendListAdapter()
    /**
     * Stays true while the last page came back full. For example, a page of 10 rows keeps it true,
     * and a page of 7 sets it false, so the next load-more calls loadMoreEnd instead.
     */
    var start:Boolean=true
    /**
     * This is the 1-based page number sent as pageIndex.
     */
    private var count: Int = 1
    /**
     * The keyword is empty until the first search, and it is reused by every later load-more.
     */
    private var keyword : String = ""
    override fun initData() {

        val title=findViewById<TextView>(R.id.tv_title)
        title.text="邀请好友列表"

        val recyclerView=findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager= LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter=shopAdapter

        DirectUser()
        initListener()
    }

    private fun initListener() {
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // The page number is raised before the request, so DirectUser sends the next page.
                count++
                DirectUser()
            } else {
                shopAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.btn_search -> {
                KeyBoardUtils.hideKeyboard(p0)
                keyword = findViewById<EditText>(R.id.et_search).text.toString()
                // Going back to page 1 and clearing mList keeps rows from an earlier keyword out
                // of the new results.
                count = 1
                mList.clear()
                DirectUser()
            }
        }
    }

    private fun DirectUser() {
        // The dialog is dismissed in onSuccess.
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        // The value "10" must match the size==10 check that sets start.
        params?.put("pageCount","10")
        params?.put("pageIndex",count)
        params?.put("keyword",keyword)
        val context = context
        if (context != null) {
            if (params != null) {

                OkClient.getInstance()?.post(params, "UserInfo/DirectUser", object : OkClient.EntityCallBack<NewServiceModel>("DirectUser",context,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val recordList=JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), FriendListModel::class.java)
                                // Both totals come from the whole reply and are overwritten by
                                // every page.
                                findViewById<TextView>(R.id.tv_people_all).text="- 总人数：" + recordList.nums + "人 -"
                                findViewById<TextView>(R.id.tv_auth_all).text="- 实名人数：" + recordList.auth_rs + "人 -"
                                // A null l_user leaves both mList and start unchanged.
                                recordList.l_user?.let {
                                    mList.addAll(it)
                                    start = it.size==10
                                }
                                // mList accumulates across pages, so the adapter gets the rows
                                // from every page loaded so far.
                                shopAdapter.setList(mList)
                            }
                        }
                    }
                })
            }
        }
    }

}
