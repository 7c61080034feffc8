/*
 * Order holder where p_id is a non-null Int defaulting to 0, while o_id is a nullable String.
 */
package com.example.xiezang.model

class SubmitOrderModel {
    var o_id:String? = null
    var p_id:Int = 0
    var l_name:String? = null
     var expire_time:String? = null
}
