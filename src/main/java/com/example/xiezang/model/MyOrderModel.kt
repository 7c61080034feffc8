/*
 * Holds one order record as nullable strings, two integer fields and a nullable string list, and
 * is Serializable.
 */
package com.example.xiezang.model

import java.io.Serializable

class MyOrderModel : Serializable {
    var o_id: String? = null
    var o_dh: String? = null
    var o_zt: String? = null
    /**
     * Unlike the other identifiers, cateID and p_id are Int fields defaulting to zero rather than
     * nullable strings.
     */
    var cateID = 0
    var p_id = 0
    var prod_name: String? = null
    var prod_pic: String? = null
    var prod_money: String? = null
    var prod_numb: String? = null
    var create_date: String? = null
    var start_date: String? = null
    var expire_time: String? = null
    var title: String? = null
    var l_tag: List<String>? = null
    var is_vouc: String? = null
}
