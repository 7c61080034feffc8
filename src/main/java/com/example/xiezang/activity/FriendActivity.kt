/*
 * Runs the invite-friends screen, which has a list of new tasks the user can claim and a panel
 * showing the user's referrer and team size. Every request is a post through OkClient, and every
 * reply arrives as a NewServiceModel. When its status is "1", its data field is decrypted with
 * EncryptUtil.httpdecrypt and then parsed with fastjson. initData sets up the list and the refresh
 * header, starts both loads and attaches the listeners. Reloads come from pull-to-refresh, from a
 * successful claim and from a result returned by the bind screen. mList and shopAdapter are shared
 * by the task loader and the claim handler.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.adapter.FriendTaskAdapter
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.FriendModel
import com.example.xiezang.model.FriendTaskModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.OpenBoxModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.dialog.BoxOpenDialog
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FriendActivity: BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_friend
    }

    /**
     * Holds the rows of the latest task-list reply, and it is the list handed to the adapter on
     * every load.
     */
    val mList: ArrayList<FriendTaskModel> = ArrayList()
    /**
     * Row clicks on the claim button are read back from this adapter by position, so its rows must
     * match what the user sees.
     */
    var shopAdapter: FriendTaskAdapter = FriendTaskAdapter()

    override fun initData() {

        val title=findViewById<TextView>(R.id.tv_title)
        title.text="邀请好友"

        val recyclerView=findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager= LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter=shopAdapter

        //刷新
        val refreshHeader = ClassicsHeader(context)//创建刷新控件
        // Only the header is set here, and the refresh listener is attached in initListener.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(refreshHeader);//设置下拉刷新控件

        // The two requests run independently. Only the team-count reply or failure ends the
        // refresh spinner.
        GetNewTaskList()
        GetTeamCount()
        initListener()
    }

    private fun initListener() {
        // The adapter's child-click listener only fires for view ids registered here, so removing
        // this call silences the claim button.
        shopAdapter.addChildClickViewIds(R.id.btn)
        shopAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn -> {
                    // Position indexes the rows the adapter shows; mList may already be cleared
                    // for a reload. A null task_id throws here.
                    DrawNewTask(shopAdapter.getItem(position).task_id!!)
                }
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Cleared before GetNewTaskList, whose reply replaces the rows.
            mList.clear()
            GetTeamCount()
            GetNewTaskList()
        }
    }

    /**
     * The tv_b branch launches with request code 100, and onActivityResult checks for that same
     * code.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.friend_left -> {
                startActivity(Intent(context, WebActivity::class.java))
            }
            R.id.friend_right -> {//我的好友
                startActivity(Intent(context, FriendListActivity::class.java))
            }
            R.id.tv_b -> {//添加徒弟
                startActivityForResult(Intent(context,BindPeopleActivity::class.java),100)
            }
            R.id.btn_share -> {//好友分享
                startActivity(Intent(context, ShareImageActivity::class.java))
            }
        }
    }

    /**
     * 领取任务
     */
    private fun DrawNewTask(task_id:String) {

        // When the shared params object is null, the task_id is never added and the null check
        // below skips the request entirely.
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("task_id",task_id)
        }
        // The local copy lets the null check smart-cast the context for the callback constructor.
        val context = context
        if (context != null) {
            if (params != null) {

                OkClient.getInstance()?.post(params, "UserInfo/DrawNewTask", object : OkClient.EntityCallBack<NewServiceModel>("DrawNewTask",context,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // A null response throws here.
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                // After a successful claim, the task list and team info are
                                // refetched.
                                mList.clear()
                                GetNewTaskList()
                                GetTeamCount()
                                // The decrypted data describes the reward, and the !! checks below
                                // throw if r_name or r_pic is missing.
                                val openBoxModel=JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), OpenBoxModel::class.java)
                                //打开
                                val dialog=BoxOpenDialog.Builder().name(openBoxModel.r_name!!).url(openBoxModel.r_pic!!).build()
                                dialog.isCancelable=true
                                // The reward dialog is only shown on status "1", so a failed claim
                                // shows nothing.
                                dialog.show(supportFragmentManager,"fragmentDialog")
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * 团队信息
     */
    fun GetTeamCount(){
        // This call takes no extra params and sends the shared instance as it is.
        val params = OkClient.getParamsInstance().params
        val context = context
        if (context != null) {
            if (params != null) {

                OkClient.getInstance()?.post(params, "UserInfo/GetTeamCount", object : OkClient.EntityCallBack<NewServiceModel>("GetTeamCount",context,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The refresh ends before the body is checked, so it stops even when the
                        // body is null or the status is not "1".
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val friendModel=JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), FriendModel::class.java)
                                // An upid of "0" is treated as having no referrer, so the label
                                // shows without a name and tv_b is shown so the user can bind one.
                                // Any other upid, such as "25", appends upName to the label and
                                // hides tv_b.
                                if ("0"==friendModel.upid){
                                    findViewById<TextView>(R.id.tv_a).text="我的推荐人："
                                    findViewById<TextView>(R.id.tv_b).visibility=View.VISIBLE
                                }else{
                                    findViewById<TextView>(R.id.tv_a).text="我的推荐人："+friendModel.upName
                                    findViewById<TextView>(R.id.tv_b).visibility=View.GONE
                                }
                                // tv_people shows rs exactly as the server sent it.
                                findViewById<TextView>(R.id.tv_people).text=friendModel.rs

                            }
                        }
                    }

                    // Without this override, a failed request would leave the pull-to-refresh
                    // spinner running.
                    override fun onError(response: Response<NewServiceModel>) {
                        super.onError(response)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                })
            }
        }
    }

    /**
     * 任务
     */
    fun GetNewTaskList(){

        val params = OkClient.getParamsInstance().params
        val context = context
        if (context != null) {
            if (params != null) {

                OkClient.getInstance()?.post(params, "UserInfo/GetNewTaskList", object : OkClient.EntityCallBack<NewServiceModel>("GetNewTaskList",context,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                // The decrypted data is a JSON array, with one FriendTaskModel per
                                // row.
                                val recordList=JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), FriendTaskModel::class.java)

                                // Each reply replaces the rows, so two reloads at once do not
                                // show them twice.
                                mList.clear()
                                mList.addAll(recordList)
                                shopAdapter.setList(mList)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Only the team panel is reloaded here, because binding a referrer changes upid and upName but
     * is not shown to touch the task list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code 100 comes from the tv_b branch of onClick, and the result code must
        // also be 100 for the reload to happen.
        if (requestCode==100&&resultCode==100){
            GetTeamCount()
        }

    }
}
