/*
 * Sends the app's HTTP requests through OkGo and turns the JSON replies into model objects. A
 * single OkClient holds one retry count that every request it sends uses, and it tags each request
 * with itself. Params builds the request parameters. EntityCallBack and EntityCallBack6 are the
 * callbacks: in onStart they add fields to the parameters before the request goes out, in
 * convertResponse they parse the body into a NewServiceModel, and in onSuccess they act on its
 * status and msg. Sign adds the common fields, encrypts them as JSON, and adds method, param,
 * reqtime and an MD5 sign.
 */
package com.example.xiezang.myUtils.okgo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.aliyun.TigerTally.TigerTallyAPI
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.model.NewServiceModel
import com.example.xiezang.myUtils.Constant
import com.example.xiezang.myUtils.EncryptUtil
import com.example.xiezang.myUtils.GsonUtil
import com.example.xiezang.myUtils.LogUtils
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.RSAUtil
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.myUtils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.security.NoSuchAlgorithmException
import java.util.Comparator
import java.util.HashMap
import java.util.TreeMap

@Suppress("UNCHECKED_CAST")
class OkClient private constructor() {

    /**
     * Kept on the singleton, so a value set by one caller applies to every later request from any
     * caller until it is changed again.
     */
    private var retryCount = 0
    /**
     * Returns the same instance so a caller can chain it, as in
     * getInstance()!!.setRetryCount(2).post(...).
     */
    fun setRetryCount(retryCount:Int): OkClient {
        this.retryCount = retryCount
        return this
    }

    fun get(url: String?, entityCallback: AbsCallback<Any>?) {
        // Every request is tagged with the singleton itself, so all requests from this client
        // share one tag.
        OkGo.get<Any>(url).tag(this).retryCount(retryCount).execute(entityCallback)
    }

    fun get(url: String?, params: HttpParams?, entityCallback: AbsCallback<Any>?) {
        OkGo.get<Any>(url).tag(this).retryCount(retryCount).params(params).execute(entityCallback)
    }

    fun post(url: String?, params: HttpParams?, entityCallback: AbsCallback<Any>?) {
        OkGo.post<Any>(url).tag(this).retryCount(retryCount).params(params).execute(entityCallback)
    }

    fun post(params: HttpParams?, entityCallback: AbsCallback<Any>?) {
        // Posts to a fixed endpoint under Constant.baseUrl, with no method query and no wToken
        // header.
        OkGo.post<Any>(Constant.baseUrl + "WebAPI/"+"WebApiByCloud.ashx").tag(this).retryCount(retryCount).params(params).execute(entityCallback)
    }
    /**
     * The web path must contain a "/"; with no "/", indexOf returns -1 and substring(0, -1)
     * throws.
     */
    fun post(params: HttpParams,web:String, entityCallback: EntityCallBack<NewServiceModel>) {
        // 取 web 中第一个 "/" 之后的方法名，用于生成 wToken 签名
        val temp = web.substring(0, web.indexOf("/"))
        // Takes the text after the first "/": for web "User/UserLogin", temp is "User" and method
        // is "UserLogin", which is signed and also sent as the method query value.
        val method=web.substring(temp.length+1, web.length)
        // If vmpSign throws the caught exception, token stays null and the wToken header is set
        // with null.
        var token: String?=null
        try {
            token=TigerTallyAPI.vmpSign(1,method.toByteArray(Charsets.UTF_8))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        OkGo.post<NewServiceModel>(Constant.baseUrl + "WebAPI/" + web+"?method="+method).tag(this).retryCount(retryCount).headers("wToken",token).params(params).execute(entityCallback)
    }
    /**
     * Both overloads erase to the same JVM signature because they differ only in nullability, so
     * this one gets its own JVM name and hands off to the non-null version through an unchecked
     * cast.
     */
    @JvmName("postNullable")
    fun post(params: HttpParams,web:String, entityCallback: EntityCallBack<NewServiceModel?>) = post(params, web, entityCallback as EntityCallBack<NewServiceModel>)
    /**
     * Uses a wToken the caller supplies and adds no method query to the URL.
     */
    fun post2(params: HttpParams,web:String,wToken:String, entityCallback: EntityCallBack<NewServiceModel>) {
            OkGo.post<NewServiceModel>(Constant.baseUrl + "WebAPI/" + web).tag(this).retryCount(retryCount).headers("wToken",wToken).params(params).execute(entityCallback)
        }
    /**
     * Here web is the full URL, not a path under Constant.baseUrl.
     */
    fun post(params: HttpParams,web:String, entityCallback: EntityCallBack6<NewServiceModel>) {
        OkGo.post<NewServiceModel>(web).tag(this).retryCount(retryCount).params(params).execute(entityCallback)
    }

    /**
     * A chainable builder for HttpParams, obtained through Params.instance or getParamsInstance();
     * read the result from its params field.
     */
    class Params {

        fun put(key: String?, value: String?): Params {
            params!!.put(key, value)
            return this
        }

        fun put(key: String?, value: Int): Params {
            params!!.put(key, value)
            return this
        }

        fun put(key: String?, value: Long): Params {
            params!!.put(key, value)
            return this
        }

        fun put(key: String?, value: Float?): Params {
            // A null Float is unwrapped with !!, so it throws instead of being skipped.
            params!!.put(key, value!!)
            return this
        }

        fun put(key: String?, value: Double): Params {
            params!!.put(key, value)
            return this
        }

        fun put(key: String?, value: Char): Params {
            params!!.put(key, value)
            return this
        }

        fun put(key: String?, file: File?): Params {
            params!!.put(key, file)
            return this
        }

        fun put(key: String?, filePathList: List<String>?): Params {
            // A null or empty list leaves the builder unchanged, and empty paths in the list are
            // skipped, so each remaining path is added as a File under the same key.
            if (filePathList == null || filePathList.isEmpty()) return this
            for (path in filePathList) {
                if (TextUtils.isEmpty(path)) continue
                params!!.put(key, File(path))
            }
            return this
        }

        fun put(key: String?, fileList: ArrayList<File>?): Params {
            if (fileList == null || fileList.size == 0) return this
            for (file in fileList) {
                // Null entries are skipped, and each remaining file is put under the same key.
                if (file == null) continue
                params!!.put(key, file)
            }
            return this
        }

        // Each builder keeps the params made for it, so a later builder does not take them over.
        val params: HttpParams? = Companion.params

        companion object {

            /**
             * Holds the HttpParams created by the most recent instance call; each new Params
             * copies it into its own field when it is constructed.
             */
            private var params: HttpParams? = null

            val instance: Params
                get() {
                    // A fresh HttpParams has to be set before Params() runs, because the new
                    // builder's field reads this value during construction.
                    params = HttpParams()
                    return Params()
                }
        }
    }

    /**
     * 网络请求回调抽象基类
     */
    abstract class EntityCallBack<T>(private val keyName: String, private val mContext: Context, clazz: Class<*>?) : AbsCallback<T>() {
        /**
         * The unchecked cast lets JSON.parseObject return T; a null clazz skips parsing entirely.
         */
        private val clazz = clazz as Class<T>?

        private var serviceModel: NewServiceModel? = null

        /**
         * 解析网络返回的 response 对象，生成 onSuccess 回调中需要的数据对象
         */
        @Throws(Throwable::class)
        override fun convertResponse(response: okhttp3.Response): T? {
            // The body string can be read only once, and the response is closed in finally whether
            // or not parsing succeeds.
            synchronized(this) {
                val body = response.body()
                val json = body!!.string()
                var data: T? = null
                try {
                    if (clazz != null) {
                        data = JSON.parseObject(json, clazz)
                        // The reply is also kept as a NewServiceModel so onSuccess can read status
                        // and msg. If parsing or this cast fails, the catch parses the same JSON
                        // directly as NewServiceModel, and data comes back null.
                        serviceModel = data as NewServiceModel?
                    }
                } catch (e: Exception) {
                    try {
                        serviceModel = JSON.parseObject(json, NewServiceModel::class.java)
                    } catch (e1: Exception) {
                        LogUtils.e("BaseEntity解析错误:" + e.message)
                    }
                    LogUtils.e(clazz.toString() + "解析错误:" + e.message)
                    data = null
                } finally {
                    response.close()
                }

                return data
            }
        }

        override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {
            super.onStart(request)
                // onStart runs before the request is sent, so the fields that Sign adds to
                // request.params go out with it.
                Sign(keyName,request!!.params,mContext)
        }

        override fun onCacheSuccess(response: Response<T>) {
            LogUtils.i("onCacheSuccess")
        }

        override fun onError(response: Response<T>) {
            // Both branches show the same short toast; only the logged detail differs, the
            // exception for a connect failure and the body otherwise.
            if (response.exception != null && response.exception is ConnectException) {
                ToastUtil.showShort(mContext, "网络异常")
                LogUtils.e("response=" + response.exception)
            } else {
                LogUtils.e("response=" + response.body())
                ToastUtil.showShort(mContext, "网络异常")
            }
        }

        override fun onSuccess(response: Response<T>?) {
            LogUtils.i("response=" + response!!.body())
            // serviceModel was set by convertResponse, which runs before onSuccess. Status "99"
            // clears the task, opens LoginActivity, and finishes mContext, so mContext must be an
            // Activity or the cast throws.
            if (serviceModel?.status.equals("99")) {//登出
                ToastUtil.showShort(mContext, "登录信息过期，请重新登录")
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClass(mContext, LoginActivity::class.java)
                mContext.startActivity(intent)
                (mContext as Activity).finish()
            } else if (serviceModel?.msg != null && !serviceModel?.msg.equals("")) {
                Toast.makeText(mContext,serviceModel?.msg,Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 网络请求回调抽象基类
     */
    abstract class EntityCallBack6<T>(private val mContext: Context, private val clazz: Class<T>?) : AbsCallback<T>() {

        /**
         * Filled in by convertResponse and read in onSuccess, the same as in EntityCallBack.
         */
        private var serviceModel: NewServiceModel? = null

        /**
         * 解析网络返回的 response 对象，生成 onSuccess 回调中需要的数据对象
         */
        @Throws(Throwable::class)
        override fun convertResponse(response: okhttp3.Response): T? {
            synchronized(this) {
                val body = response.body()
                val json = body!!.string()
                var data: T? = null
                try {
                    if (clazz != null) {
                        data = JSON.parseObject(json, clazz)
                        serviceModel = data as NewServiceModel?
                    }
                } catch (e: Exception) {
                    try {
                        serviceModel = JSON.parseObject(json, NewServiceModel::class.java)
                    } catch (e1: Exception) {
                        LogUtils.e("BaseEntity解析错误:" + e.message)
                    }
                    LogUtils.e(clazz.toString() + "解析错误:" + e.message)
                    data = null
                } finally {
                    response.close()
                }

                return data
            }
        }

        override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {
            super.onStart(request)
            // Unlike EntityCallBack, this adds only u_id, with no encryption or sign.
            Sign(request!!.params,mContext)
        }

        override fun onCacheSuccess(response: Response<T>) {
            LogUtils.i("onCacheSuccess")
        }

        override fun onError(response: Response<T>) {
            // Both branches show the same toast and differ only in what they log.
            if (response.exception != null && response.exception is ConnectException) {
                ToastUtil.showShort(mContext, "网络异常")
                LogUtils.e("response=" + response.exception)
            } else {
                LogUtils.e("response=" + response.body())
                ToastUtil.showShort(mContext, "网络异常")
            }
        }

        override fun onSuccess(response: Response<T>?) {
            LogUtils.i("response=" + response!!.body())
            // The same logout handling as EntityCallBack: status "99" starts LoginActivity in a
            // new task and requires mContext to be an Activity.
            if (serviceModel?.status.equals("99")) {//登出
                ToastUtil.showShort(mContext, "登录信息过期，请重新登录")
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClass(mContext, LoginActivity::class.java)
                mContext.startActivity(intent)
                (mContext as Activity).finish()
            } else if (serviceModel?.msg != null && !serviceModel?.msg.equals("")) {
                Toast.makeText(mContext,serviceModel?.msg,Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "OkClient"
        /**
         * Volatile, so the double-checked lock in getInstance never hands out a reference to an
         * object that is not fully built.
         */
        @Volatile
        var okClient: OkClient? = null

        /**
         * Checks once before locking so later calls skip the lock, and again inside the lock so
         * two threads cannot each create an instance.
         */
        fun getInstance(): OkClient? {
            if (okClient == null) {
                synchronized(OkClient::class.java) {
                    if (okClient == null) {
                        okClient = OkClient()
                    }
                }
            }
            return okClient
        }

        fun getParamsInstance(): Params {
            return Params.instance
        }

        fun CancelAll() {
            // Cancels every OkGo request, not only the ones from this client.
            OkGo.getInstance().cancelAll()
        }

        // 补充公共参数，并生成 method、param、reqtime、sign 签名字段
        private fun Sign(keyName:String,params: HttpParams, context: Context) {
            val manager = context.packageManager
            try {
                // If the package lookup fails, version is left out and the rest still runs.
                val info = manager.getPackageInfo(context.packageName, 0)
                params.put("version",info.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            params.put("device", "2")
            // Login calls ("UserLogin", "UserLoginByCode") never carry u_id and token, even when
            // both are stored.
            if (!StringUtil.isEmpty(StorageAppInfoUtil.getInfo("uid",context)) && !StringUtil.isEmpty(StorageAppInfoUtil.getInfo("token",context))
                    && keyName!="UserLogin" && keyName!="UserLoginByCode"){
                params.put("u_id",StorageAppInfoUtil.getInfo("uid",context))
                params.put("token",StorageAppInfoUtil.getInfo("token",context))
            }
            // The map is built only after version, device, u_id and token are added, so those
            // fields are inside the encrypted JSON, while method, param, reqtime and sign, added
            // later, are not. Only the first value of each key is kept.
            val map=HashMap<String,Any>()
            for ((key, value) in params.urlParamsMap) {
                map[key] = value[0]
            }

            val jsonStr=GsonUtil.mapToJson1(map)

            val rsa=RSAUtil.httprsa(keyName,Constant.RSA_KRY)
            params.put("method",rsa)

            val param=EncryptUtil.httpencrypt(jsonStr)!!
            // For "UploadHeadImg", param carries the plain JSON instead of the encrypted text, and
            // the sign below covers that same plain JSON.
            if(keyName=="UploadHeadImg") params.put("param",jsonStr) else params.put("param",param)

            val reqtime=""+ System.currentTimeMillis().toString()
            params.put("reqtime",reqtime)
            var sign: String?=null
            try {
                if(keyName=="UploadHeadImg"){
                    // The sign is the MD5 of the method value, the param value, reqtime and
                    // Constant.API_KEY joined in that order; if MD5 is unavailable, sign is put as
                    // null.
                    sign= Md5.getMD532(rsa+jsonStr+reqtime+Constant.API_KEY)
                }else{
                    sign= Md5.getMD532(rsa+param+reqtime+Constant.API_KEY)
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            params.put("sign",sign)
        }
        /**
         * Does the same steps as Sign, but is public and returns the params' string form after
         * signing.
         */
        fun Sign22(keyName:String,params: HttpParams, context: Context):String {
            val manager = context.packageManager
            try {
                val info = manager.getPackageInfo(context.packageName, 0)
                params.put("version",info.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            params.put("device", "2")
            if (!StringUtil.isEmpty(StorageAppInfoUtil.getInfo("uid",context)) && !StringUtil.isEmpty(StorageAppInfoUtil.getInfo("token",context))
                    && keyName!="UserLogin" && keyName!="UserLoginByCode"){
                params.put("u_id",StorageAppInfoUtil.getInfo("uid",context))
                params.put("token",StorageAppInfoUtil.getInfo("token",context))
            }
            val map=HashMap<String,Any>()
            for ((key, value) in params.urlParamsMap) {
                map[key] = value[0]
            }

            val jsonStr=GsonUtil.mapToJson1(map)

            val rsa=RSAUtil.httprsa(keyName,Constant.RSA_KRY)
            params.put("method",rsa)

            val param=EncryptUtil.httpencrypt(jsonStr)!!
            if(keyName=="UploadHeadImg") params.put("param",jsonStr) else params.put("param",param)

            val reqtime=""+System.currentTimeMillis().toString()
            params.put("reqtime",reqtime)
            var sign:String?=null
            try {
                if(keyName=="UploadHeadImg"){
                    sign= Md5.getMD532(rsa+jsonStr+reqtime+Constant.API_KEY)
                }else{
                    sign= Md5.getMD532(rsa+param+reqtime+Constant.API_KEY)
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            params.put("sign",sign)
            // The returned string comes from HttpParams.toString, while the fields themselves are
            // written into the params the caller passed in.
            return params.toString()
        }
        private fun Sign(params: HttpParams,context: Context) {
            params.put("u_id",StorageAppInfoUtil.getInfo("uid",context))
        }

        /**
         * 使用 Map按key进行排序
         */
        private fun sortMapByKey(map: Map<String, Any>?): Map<String, Any>? {
            if (map == null || map.isEmpty()) {
                return null
            }

            // The comparator parses every key with toInt, so any key that is not a number makes
            // putAll throw; a null or empty map returns null.
            val sortMap = TreeMap<String, Any>(Comparator { obj, anotherString -> obj.toInt().compareTo(anotherString.toInt()) })

            sortMap.putAll(map)

            return sortMap
        }

    }

}
