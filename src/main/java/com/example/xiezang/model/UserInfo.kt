/*
 * Wrapper whose single field holds a nested user bean or null, so readers must check m_UserInfo
 * before reaching any user field. The bean stores every value, including flags and counts, as
 * nullable strings.
 */
package com.example.xiezang.model

class UserInfo {

    var m_UserInfo: MUserInfoBean? = null

    class MUserInfoBean {
        var id: String? = null
        var u_name: String? = null
        var u_headimgurl: String? = null
        var u_zh: String? = null
        var u_sj: String? = null
        var token: String? = null
        var realAuth: String? = null
        var flag_pwd: String? = null
        var chain_address: String? = null
        var is_approved: String? = null
        var flag_push: String? = null
        var msg_noread: String? = null
    }
}
