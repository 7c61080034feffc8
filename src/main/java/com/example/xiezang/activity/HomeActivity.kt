/*
 * Hosts the app's four bottom tabs, swapping fragments inside R.id.fl_content as radio buttons are
 * checked, and asks the server whether a newer version exists. initData adds the main fragment,
 * wires the four radio buttons to onCheckedChanged, may jump to another tab from the "statuCar"
 * extra, then calls CheckVersion. onCheckedChanged is the only place that adds, hides or shows tab
 * fragments, so toMine and toShop work by checking a button and letting that listener do the swap.
 * The four fragment fields are shared state: each is created on its first selection and then kept
 * hidden, so its state survives tab switches.
 */
package com.example.xiezang.activity

import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSONObject
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.dialog.UpdateDialog
import com.example.xiezang.fragment.BusinessFragment
import com.example.xiezang.fragment.MainFragment
import com.example.xiezang.fragment.MineFragment
import com.example.xiezang.fragment.ShopFragment
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.VersionModel
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlin.system.exitProcess

class HomeActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Created in initData and added to the container there, while the other three tabs stay null
     * until first selected.
     */
    private var mMainFragment: MainFragment? = null
    private var fm: FragmentManager? = null
    private var businessFragment: BusinessFragment? = null
    private var shopFragment: ShopFragment? = null
    private var mineFragment: MineFragment? = null
    override fun initData() {
        mMainFragment = MainFragment()
        fm = supportFragmentManager
        val transaction = fm!!.beginTransaction()
        transaction.add(R.id.fl_content, mMainFragment!!)
        transaction.commit()
        val radioMain = findViewById<RadioButton>(R.id.rb_main)
        radioMain.setOnCheckedChangeListener(this)
        val radioBusiness = findViewById<RadioButton>(R.id.rb_business)
        radioBusiness.setOnCheckedChangeListener(this)
        val radioShop = findViewById<RadioButton>(R.id.rb_shop)
        radioShop.setOnCheckedChangeListener(this)
        val radioMine = findViewById<RadioButton>(R.id.rb_mine)
        radioMine.setOnCheckedChangeListener(this)
        // The jump must come after the listeners are set above, since checking a button is what
        // triggers the fragment swap; "1" opens the mine tab, "2" the shop tab, and a missing or
        // other value leaves the main tab showing.
        val statuCar = intent.getStringExtra("statuCar")
        when (statuCar) {
            "1" -> {
                toMine()
            }
            "2" -> {
                toShop()
            }
            else -> {
            }
        }
        // Runs each time this activity is created; nothing is shown unless the server reports an
        // update.
        CheckVersion()
    }

    /**
     * Time of the last back press that showed the exit hint; it stays 0 until then, so the first
     * press always falls outside the window.
     */
    private var firstTime: Long = 0

    /**
     * 双击退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Two back presses within 3000 ms end the process. Example: a press at t=10000 shows the
        // hint and stores 10000; a second at t=12500 gives 2500 <= 3000 and exits, while one at
        // t=14000 gives 4000, shows the hint again and restarts the window. Returning true
        // consumes the key so the default back handling does not run.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - firstTime <= 3000) {
                exitProcess(0)
            } else {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show()
                firstTime = System.currentTimeMillis()
                true
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Checking the button fires onCheckedChanged, which performs the actual swap; toShop below
     * works the same way for the shop tab.
     */
    fun toMine() {
        val radioMine = findViewById<RadioButton>(R.id.rb_mine)
        radioMine.isChecked = true
    }

    fun toShop() {
        val radioShop = findViewById<RadioButton>(R.id.rb_shop)
        radioShop.isChecked = true
    }

    /**
     * Only a checked button acts; calls with isChecked false, such as for a button being
     * unchecked, do nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // One transaction collects all the hides plus the show or add for the chosen tab, so
            // the swap is applied as a single commit.
            val transaction = fm!!.beginTransaction()
            // A null button or an unknown id still reaches commit, with an empty transaction.
            if (buttonView != null) {
                when (buttonView.getId()) {
                    // Each branch hides whichever of the other three fragments exist, then adds
                    // the chosen fragment on its first selection or shows the existing one; hiding
                    // rather than removing keeps the fragments and their views alive.
                    R.id.rb_business -> {
                        if (shopFragment != null) {
                            transaction.hide(shopFragment!!)
                        }
                        if (mMainFragment != null) {
                            transaction.hide(mMainFragment!!)
                        }
                        if (mineFragment != null) {
                            transaction.hide(mineFragment!!)
                        }
                        if (businessFragment == null) {
                            businessFragment = BusinessFragment()
                            transaction.add(R.id.fl_content, businessFragment!!)
                        } else {
                            transaction.show(businessFragment!!)
                        }
                    }
                    R.id.rb_main -> {
                        if (businessFragment != null) {
                            transaction.hide(businessFragment!!)
                        }
                        if (shopFragment != null) {
                            transaction.hide(shopFragment!!)
                        }
                        if (mineFragment != null) {
                            transaction.hide(mineFragment!!)
                        }
                        if (mMainFragment == null) {
                            mMainFragment = MainFragment()
                            transaction.add(R.id.fl_content, mMainFragment!!)
                        } else {
                            transaction.show(mMainFragment!!)
                        }
                    }
                    R.id.rb_mine -> {
                        if (businessFragment != null) {
                            transaction.hide(businessFragment!!)
                        }
                        if (shopFragment != null) {
                            transaction.hide(shopFragment!!)
                        }
                        if (mMainFragment != null) {
                            transaction.hide(mMainFragment!!)
                        }
                        if (mineFragment == null) {
                            mineFragment = MineFragment()
                            transaction.add(R.id.fl_content, mineFragment!!)
                        } else {
                            transaction.show(mineFragment!!)
                        }
                    }
                    R.id.rb_shop -> {
                        if (businessFragment != null) {
                            transaction.hide(businessFragment!!)
                        }
                        if (mineFragment != null) {
                            transaction.hide(mineFragment!!)
                        }
                        if (mMainFragment != null) {
                            transaction.hide(mMainFragment!!)
                        }
                        if (shopFragment == null) {
                            shopFragment = ShopFragment()
                            transaction.add(R.id.fl_content, shopFragment!!)
                        } else {
                            transaction.show(shopFragment!!)
                        }
                    }
                }
            }
            transaction.commit()
        }
    }

    private fun CheckVersion() {
        // Shared request parameters from OkClient, with "type" set to "0"; if either the context
        // or the parameters are null, no request is sent and no dialog can appear.
        val params = OkClient.getParamsInstance().params
        params?.put("type", "0")
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.getInstance()?.post(
            params,
            "Index/CheckVersion",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "CheckVersion", context,
                NewServiceModel::class.java
            ) {
                // Only an envelope with status "1" is read: its data field goes through
                // EncryptUtil.httpdecrypt, fastjson parses the result into VersionModel, and a
                // status of 1 there opens UpdateDialog with the note, version, both urls and the
                // forceUp flag. Any other status adds nothing here beyond the base callback.
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val entity = response!!.body()
                    if (entity != null && "1" == entity.status) {
                        val result = EncryptUtil.httpdecrypt(entity.data)
                        val versionModel =
                            JSONObject.parseObject(result, VersionModel::class.java)
                        if (versionModel.status == 1) {
                            val versionFragment = UpdateDialog.getInstance(
                                    versionModel.note,
                                    versionModel.version,
                                    versionModel.url,
                                    versionModel.forceUp,
                                    versionModel.otherUrl
                            )
                            // Shown through this activity's fragment manager under the tag
                            // "update".
                            versionFragment.show(supportFragmentManager, "update")
                        }
                    }
                }
            })
    }

    override fun initLayout(): Int {
        return R.layout.activity_home
    }
}
