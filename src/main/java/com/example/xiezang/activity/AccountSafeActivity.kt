/*
 * Shows the account security screen. It sets the title "账号安全", closes on the back icon, and opens
 * EditPasswordActivity for the login password or SetPayPasswordActivity for the transaction
 * password.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View

import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_account_safe.*

/**
 * 账号安全
 */
class AccountSafeActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_login_password -> {//修改账户登陆密码
                startActivity(Intent(context, EditPasswordActivity::class.java))
            }
            R.id.tv_operate_password -> {//设置交易密码（账户操作密码）
                startActivity(Intent(context, SetPayPasswordActivity::class.java))
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_account_safe
    }

    override fun initData() {
        tv_title.text = "账号安全"
    }
}
