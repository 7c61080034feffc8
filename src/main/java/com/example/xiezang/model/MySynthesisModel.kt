package com.example.xiezang.model

class MySynthesisModel {
    var name: String? = null
    var code: String? = null
    var use_nums: String? = null
    var synt_time: String? = null
    var synt_zt: String? = null
    /**
     * Non-null, because MySynthesisAdapter reads it into a String.
     */
    var url: String = ""
}
