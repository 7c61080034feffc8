/*
 * Pairs two integer fields defaulting to zero with a nullable list of LUserBean entries, each
 * holding five nullable strings.
 */
package com.example.xiezang.model

class FriendListModel {
    var nums = 0
    var auth_rs = 0
    var l_user: List<LUserBean>? = null

    class LUserBean {
        var id: String? = null
        var u_headimgurl: String? = null
        var u_zh: String? = null
        var creat_time: String? = null
        var realAuth: String? = null
    }
}
