/*
 * Carries two nullable strings, u_headimgurl and u_name, both initially null.
 */
package com.example.xiezang.model

class BindFriendModel {
    var u_headimgurl: String? = null
    var u_name: String? = null
}
