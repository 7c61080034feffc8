/*
 * Serializable holder of payment signing strings whose JSON mapping uses a fastjson annotation.
 */
package com.example.xiezang.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class WeiXinModel : Serializable{
    var appId:String? = null
    var nonceStr:String? = null
    /**
     * fastjson maps the JSON key "Package" to packageX, because package is a Kotlin keyword.
     */
    @JSONField(name = "Package")
    var packageX:String? = null
    var partnerId:String? = null
    var paySign:String? = null
    var prepayId:String? = null
    var timeStamp:String? = null

}
