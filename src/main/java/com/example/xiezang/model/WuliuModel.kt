/*
 * Holder of a count string, one nested WuliuBean and a nullable list of LWuliuBean entries. The
 * two nested classes declare the same five fields but are distinct types, so a value of one cannot
 * be assigned to the other.
 */
package com.example.xiezang.model

class WuliuModel {

    var nums: String? = null
    var wuliu: WuliuBean? = null
    var l_wuliu: List<LWuliuBean>? = null

    class WuliuBean {
        var prod_pic: String? = null
        var o_dh: String? = null
        var deliverynames: String? = null
        var time: String? = null
        var status: String? = null
    }

    class LWuliuBean {
        var prod_pic: String? = null
        var o_dh: String? = null
        var deliverynames: String? = null
        var time: String? = null
        var status: String? = null
    }
}
