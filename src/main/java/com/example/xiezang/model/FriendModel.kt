/*
 * Holds three nullable string fields: upid, upName and rs.
 */
package com.example.xiezang.model

class FriendModel {
    var upid: String? = null
    var upName: String? = null
    var rs: String? = null
}
