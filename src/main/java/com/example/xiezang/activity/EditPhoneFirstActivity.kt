/*
 * First screen of the phone-change flow: it shows the currently bound number from stored app info.
 * The next button opens EditPhoneSecondActivity, where the old number is verified before a new one
 * can be set.
 */
package com.example.xiezang.activity

import android.content.Intent
import android.view.View
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.myUtils.StorageAppInfoUtil
import kotlinx.android.synthetic.main.activity_change_phone_first.*

class EditPhoneFirstActivity: BaseActivity(),View.OnClickListener{
    override fun initData() {
        tv_title.text = "手机号绑定"
        // Shows the stored "u_sj" value.
        tv_phone.text = StorageAppInfoUtil.getInfo("u_sj", context)
    }

    override fun initLayout(): Int {
        return com.example.xiezang.R.layout.activity_change_phone_first

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
            // This screen stays on the back stack underneath the next one.
            R.id.btn_next->{
                val intent = Intent(context, EditPhoneSecondActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
