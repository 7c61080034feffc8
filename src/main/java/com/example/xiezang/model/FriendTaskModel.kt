/*
 * Holds eight nullable string fields; numeric-looking ones such as nums, stock and progress are
 * strings too.
 */
package com.example.xiezang.model

class FriendTaskModel {
    var task_id: String? = null
    var task_name: String? = null
    var nums: String? = null
    var stock: String? = null
    var task_rs: String? = null
    var progress: String? = null
    var task_flag: String? = null
    var task_pic: String? = null
}
