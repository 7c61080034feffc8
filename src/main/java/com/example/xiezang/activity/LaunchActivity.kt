/*
 * Runs the launch screen: shows an image for a fixed delay, then decides where the user goes. The
 * scale animation acts only as a timer, and its end in onAnimationEnd branches on a first-start
 * flag in shared preferences: on first start a consent dialog must be accepted before login;
 * otherwise a stored token and uid lead to loadData, which fetches the profile, saves it with
 * saveUserData and opens HomeActivity, while anything else opens LoginActivity. saveUserData
 * writes the same "token" and "uid" keys that are read on the next launch.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.UserInfo
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.MySharedPreferences
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ViewUtils
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlin.system.exitProcess

class LaunchActivity : BaseActivity(), Animation.AnimationListener {
    /**
     * Scales from 1 to 1 on both axes, so the image never changes size; with the 2000 ms duration
     * set in showImage it only delays the call to onAnimationEnd.
     */
    private val animation: ScaleAnimation = ScaleAnimation(
            1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation
            .RELATIVE_TO_SELF, 1f)

    override fun initData() {
        showImage()
    }


    private fun showImage() {
        findViewById<ImageView>(R.id.iv_launch).setImageResource(R.mipmap.launch)
        animation.duration = 2000
        findViewById<ImageView>(R.id.iv_launch).startAnimation(animation)
        animation.setAnimationListener(this)
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {

        val sharedPreferencesUtil: MySharedPreferences.SharedPreferencesUtil? =
                MySharedPreferences.SharedPreferencesUtil.getInstance(this)
        // The flag defaults to true when it was never saved, so a fresh install takes the consent
        // branch; it becomes false only when the dialog is accepted.
        if (sharedPreferencesUtil?.getData("is_first_start", true) as Boolean) {
            context?.let {
                ViewUtils.showChoseDialog03(
                        it, false,
                        "用户服务及隐私协议我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。",
                        object : ViewUtils.OnChoseDialogClickCallback {
                            override fun clickOk() {
                                sharedPreferencesUtil?.saveData("is_first_start", false)
                                goLoginActivity()
                            }

                            override fun clickCancel() {
                                // Declining ends the process without saving the flag, so the
                                // dialog appears again on the next launch.
                                exitProcess(0)
                            }
                        }
                )
            }
        } else {
            // Both "token" and "uid" must be non-empty to try a silent login; if either is empty
            // the user is sent to log in.
            if (!StringUtil.isEmpty(context?.let { StorageAppInfoUtil.getInfo("token", it) })
                    && !StringUtil.isEmpty(context?.let { StorageAppInfoUtil.getInfo("uid", it) })) {
                loadData()
            } else {
                goLoginActivity()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    /**
     * Fetches the user's profile. Only a status of "1" stores the data and opens home; any other
     * answer, or a failed request, opens login ("99" is sent there by the callback itself).
     */
    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.getInstance()?.post(
                params,
                "LoginRegist/GetUserInfo",
                object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetUserInfo",
                        context,
                        NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val entity = response!!.body()
                        if (entity != null && "1" == entity.status) {
                            val result = EncryptUtil.httpdecrypt(entity.data)
                            val userInfo = JSONObject.parseObject(result, UserInfo::class.java);
                            val data = userInfo.m_UserInfo;
                            // Stored before navigating, so the "uid" and "token" keys are in place
                            // for the next launch check.
                            saveUserData(data!!)
                            goMainActivity()
                        } else if (entity?.status != "99") {
                            goLoginActivity()
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>) {
                        super.onError(response)
                        goLoginActivity()
                    }
                }
        )

    }

    /**
     * Writes each profile field under its own key through StorageAppInfoUtil; "uid" and "token"
     * are the two keys onAnimationEnd checks.
     */
    fun saveUserData(item: UserInfo.MUserInfoBean) {
        StorageAppInfoUtil.putInfo(context, "uid", item.id)
        StorageAppInfoUtil.putInfo(context, "u_name", item.u_name)
        StorageAppInfoUtil.putInfo(context, "u_headimgurl", item.u_headimgurl)
        StorageAppInfoUtil.putInfo(context, "u_sj", item.u_sj)
        StorageAppInfoUtil.putInfo(context, "u_zh", item.u_zh)
        StorageAppInfoUtil.putInfo(context, "token", item.token)
        StorageAppInfoUtil.putInfo(context, "flag_pwd", item.flag_pwd)
        StorageAppInfoUtil.putInfo(context, "realAuth", item.realAuth)
        StorageAppInfoUtil.putInfo(context, "chain_address", item.chain_address)

    }

    private fun goLoginActivity() {
        val intent = Intent()
        intent.setClass(this@LaunchActivity, LoginActivity::class.java)
        startActivity(intent)
        // Finishing removes the launch screen, so pressing back from login does not return to it.
        finish()
    }

    fun goMainActivity() {
        val intent = Intent()
        intent.setClass(context, HomeActivity::class.java)
        // Passes fromLogin as true and adds FLAG_ACTIVITY_CLEAR_TOP, so if a HomeActivity already
        // exists in the task, the activities above it are cleared.
        intent.putExtra("fromLogin", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(context)
    }

    override fun initLayout(): Int {
        return R.layout.activity_launch
    }
}
