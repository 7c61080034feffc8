/*
 * Plain holder of a user's name and avatar address, both nullable.
 */
package com.example.xiezang.model

class CheckUserModel {
    var u_name: String? = null
    var u_headimgurl: String? = null
}
