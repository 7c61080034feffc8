package com.example.xiezang.model

import java.io.Serializable

/**
 * Holds one detail record as twenty-one nullable string fields, all starting null, and is
 * Serializable so it can pass through Java serialization.
 */
class MyShopDetailModel : Serializable {
    var n_id: String? = null
    var name: String? = null
    var code: String? = null
    var display_type: String? = null
    var show_url: String? = null
    var share_url: String? = null
    var url: String? = null
    var issuer: String? = null
    var release_time: String? = null
    var u_name: String? = null
    var collect_time: String? = null
    var owner: String? = null
    var uri_hash: String? = null
    var tx_hash: String? = null
    var l_text: String? = null
    var remark: String? = null
    /**
     * Flag-like and count-like fields such as is_transfer and vouc_count are strings, so
     * comparisons depend on their exact text.
     */
    var is_transfer: String? = null
    var vouc_count: String? = null
    var tran_remark: String? = null
    var tran_zt: String? = null
    var tran_title: String? = null
}
