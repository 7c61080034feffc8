package com.example.xiezang.model

/**
 * The reply of every OkClient request: status "1" is success, "99" forces a new login, msg is
 * toasted when not empty, and data holds the encrypted payload.
 */
class NewServiceModel {
    var status: String? = null
    var msg: String? = null
    var data: String? = null
}
