/*
 * Holds thirteen nullable string fields for one client record; even count-like fields such as num,
 * todayNum and mouthNum are strings, so arithmetic needs parsing first.
 */
package com.example.xiezang.model

class ClientModel {
    var id: String? = null
    var u_headimgurl: String? = null
    var u_name: String? = null
    var u_sj: String? = null
    var isVip: String? = null
    var head_level: String? = null
    var creat_time: String? = null
    var num: String? = null
    var todayNum: String? = null
    var mouthNum: String? = null
    var directCount: String? = null
    var isAuto: String? = null
    var auto_count: String? = null
}
