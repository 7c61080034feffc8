/*
 * Lets the user create a shipping address, or edit one passed in as a serialized AddressModel when
 * the "isModify" extra is true, and submits it to "CoinMall/SetAddress". Tapping the area field
 * parses china.json from assets into Province objects and opens a SelectPopWindow, whose callback
 * stores the province, city and county ids and shows their names in tv_area. Saving copies the
 * form into the activity's fields and validates them in commitData. It then either sends the user
 * to set an operation password or opens a password popup, and SetAddress posts the MD5-hashed code
 * with the stored ids. On success an AddressEvent goes out on EventBus and the screen closes.
 */
package com.example.xiezang.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import com.example.xiezang.R
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.event.AddressEvent
import com.example.xiezang.model.AddressModel
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.model.Province
import com.example.xiezang.myUtils.KeyBoardUtils
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.ToastUtil
import com.example.xiezang.myUtils.okgo.OkClient
import com.example.xiezang.viewone.SelectPopWindow
import com.example.xiezang.viewone.pay.PassValitationPopwindow
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_address_add.*
import org.greenrobot.eventbus.EventBus
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.security.NoSuchAlgorithmException

class AddressAddActivity : BaseActivity(), View.OnClickListener {
    /**
     * These three ids are filled from the edited model or from the region picker, and SetAddress
     * sends them as u_addrPro, u_addrCity and u_addrCounty.
     */
    private var proId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null
    /**
     * Created on the first area tap and reused after that, so the province list parsed on later
     * taps is not handed to it.
     */
    private var menuWindow: SelectPopWindow? = null//选择地区弹出框
    private var isModify: Boolean = false//是否修改地址参数
    private var addressName: String? = null
    private var addressPhone: String? = null
    private var addresssDetail: String? = null
    /**
     * Holds tv_area's text at save time; commitData compares it with the "请选择省市区" placeholder to
     * tell whether a region was picked.
     */
    private var area: String? = null
    private var addressBeanFromClass: AddressModel? = null

    override fun initLayout(): Int {
        return R.layout.activity_address_add
    }

    override fun initData() {
        tv_title.text = "新建地址"
        // The title stays "新建地址" and isModify stays false unless the extra is present and true.
        if (intent.hasExtra("isModify")) {
            isModify = intent.getBooleanExtra("isModify", false)
            if (isModify) {
                tv_title.text = "修改地址"
                addressBeanFromClass =
                    intent.getSerializableExtra("addressBean") as AddressModel?
                proId = addressBeanFromClass?.u_addrPro
                cityId = addressBeanFromClass?.u_addrCity
                areaId = addressBeanFromClass?.u_addrCounty

                et_address_name.setText(addressBeanFromClass?.u_name)
                et_address_phone.setText(addressBeanFromClass?.u_sj)
                // tv_area gets the stored cityname, so an edited address passes the placeholder
                // check without reopening the picker.
                tv_area.text = addressBeanFromClass?.cityname
                et_address_detail.setText(addressBeanFromClass?.u_dz)
            }

        }
    }

    /**
     * Sends the fields captured in onClick plus the ids kept by initData or the picker, with the
     * password the popup returned.
     */
    private fun SetAddress(pwd: String) {
        var params = OkClient.getParamsInstance().params
        // An existing address is sent with its own id; a new one is sent with "0".
        params?.put("id", if (isModify) addressBeanFromClass?.id else "0")
        params?.put("u_name", addressName)
        params?.put("u_sj", addressPhone)
        params?.put("u_dz", addresssDetail)
        params?.put("u_addrPro", proId)
        params?.put("u_addrCity", cityId)
        params?.put("u_addrCounty", areaId)
        try {
            // If MD5 is unavailable the exception is only printed, op_pwd is left out, and the
            // request is still sent.
            params?.put("op_pwd", Md5.getMD516(pwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        var contexts = context
        // Returns without any message when there is no context or no parameter map, so nothing is
        // submitted.
        if (contexts == null || params == null) {
            return
        }
        var okClient = OkClient.getInstance()
        if (okClient == null) {
            return
        }
        okClient.post(params, "CoinMall/SetAddress", object :
            OkClient.EntityCallBack<NewServiceModel>("SetAddress", contexts, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                // A missing body ends the callback with the screen left open.
                var bean = response!!.body() ?: return
                // Only status "1" shows the toast, notifies EventBus listeners and closes the
                // screen; any other status leaves the form as it was.
                if ("1" == bean.status) {
                    ToastUtil.showShort(this@AddressAddActivity.context, "设置成功")
                    EventBus.getDefault().post(AddressEvent())
                    finish()
                }
            }

        })

    }

    /**
     * Checks run in this order and stop at the first failure with a toast; it relies on onClick
     * having just set the fields, otherwise addressPhone!! throws.
     */
    private fun commitData() {
        if ("" == addressName) {
            ToastUtil.showShort(context, "请填写收货人姓名")
            return
        }
        if ("" == addressPhone) {
            ToastUtil.showShort(context, "请填写联系电话")
            return
        }
        // Accepts exactly 11 characters starting with "1": "13800000000" passes, while
        // "23800000000" or the 10-character "1380000000" fails.
        if (!(addressPhone!!.length == 11 && "1" == addressPhone!!.substring(0, 1))) {
            ToastUtil.showShort(context, "请输入正确的手机号")
            return
        }

        if ("请选择省市区" == area) {
            ToastUtil.showShort(context, "请选择收货地区")
            return
        }
        if ("" == addresssDetail) {
            ToastUtil.showShort(context, "请填写收货详细地址")
            return
        }
        // When the stored flag_pwd is "0", the user is sent to SetPayPasswordActivity and no popup
        // or request follows.
        if ("0" == StorageAppInfoUtil.getInfo("flag_pwd", context)) {
            ToastUtil.showShort(context, "请先设置操作密码")
            val intent = Intent()
            intent.setClass(context, SetPayPasswordActivity::class.java)
            startActivity(intent)
            return
        }

        // The popup is anchored to the save button; a null code from it is ignored, and any other
        // code goes straight to SetAddress.
        PassValitationPopwindow(
            context,
            findViewById<Button>(R.id.btn_address_save),
            object : PassValitationPopwindow.OnInputNumberCodeCallback {
                override fun onSuccess(code: String?) {
                    code ?: return
                    SetAddress(code)

                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_address_save -> {
                // The form is read into fields at tap time, and commitData and SetAddress work
                // from these captured values.
                addressName = et_address_name.text.toString()
                addressPhone = et_address_phone.text.toString()
                area = tv_area.text.toString()
                addresssDetail = et_address_detail.text.toString()
                KeyBoardUtils.hideKeyboard(ll_container)
                commitData()
            }
            R.id.tv_area -> {
                KeyBoardUtils.hideKeyboard(findViewById<LinearLayout>(R.id.ll_container))
                // The asset is read and parsed again on every tap, even when menuWindow already
                // exists.
                var json = getJson(context, "china.json")
                if (json != null)
                    System.out.print("")
                var gson = Gson()
                var parser = JsonParser();
                // The content must be a top-level JSON array; each element becomes one Province in
                // the picker list.
                var jsObj = parser.parse(json).asJsonArray;
                var list = ArrayList<Province>()
                for (jsObject in jsObj) {
                    var province = gson.fromJson(jsObject, Province::class.java)
                    list.add(province)

                }
                var imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                if (menuWindow == null) {
                    //实例化SelectPopWindow
                    menuWindow = SelectPopWindow(context, object :
                        SelectPopWindow.SelectPopListener {
                        override fun doResult(
                            provice: String?,
                            city: String?,
                            area: String?,
                            mCurrentProviceNameID: String?,
                            mCurrentCityNameID: String?,
                            mCurrentAreaNameID: String?
                        ) {
                            proId = mCurrentProviceNameID
                            cityId = mCurrentCityNameID
                            areaId = mCurrentAreaNameID
                            // Shown as the three names separated by spaces, e.g. "A B C" for
                            // province A, city B and area C.
                            tv_area.text = "$provice $city $area"

                        }
                    }, list)
                }
                menuWindow!!.showAtLocation(
                    findViewById<LinearLayout>(R.id.ll_container),
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0,
                    0
                )
            }

        }
    }

    /**
     * 从assets 文件夹中获取文件并读取数据
     * @param fileName
     * @return
     */
    fun getJson(mContext: Context, fileName: String?): String? {
        // Concatenates the lines with no separator, so lines "[{" and "}]" become "[{}]"; an
        // IOException clears what was read, and the result is trimmed of leading and trailing
        // characters at or below a space.
        var stringBuilder = StringBuilder()
        try {
            val assetManager = mContext.assets
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            )
            var line: String? = null
            while (bf.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            bf.close()
        } catch (e: IOException) {
            e.printStackTrace()
            stringBuilder.delete(0, stringBuilder.length)
        }
        return stringBuilder.toString().trim { it <= ' ' }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }
}
