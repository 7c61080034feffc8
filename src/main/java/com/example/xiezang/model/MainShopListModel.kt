/*
 * Holds one listing record as seventeen nullable strings plus a nullable string list, and is
 * Serializable so instances can pass through Java serialization.
 */
package com.example.xiezang.model

import java.io.Serializable

class MainShopListModel :Serializable{
    var id: String? = null
    var issuer: String? = null
    var vouc_count: String? = null
    var cateID: String? = null
    var l_pic1: String? = null
    var l_name: String? = null
    var l_danjia: String? = null
    var e_num: String? = null
    var display_type: String? = null
    var open_time: String? = null
    var state: String? = null
    var show_url: String? = null
    var stock: String? = null
    var l_text: String? = null
    var pro_des: String? = null
    var limit_num: String? = null
    var prior_num: String? = null
    /**
     * Serializing the whole object works only if the runtime List implementation assigned here is
     * itself serializable.
     */
    var l_tag: List<String>? = null
}
