/*
 * Plain holder of four nullable strings about one airdrop entry.
 */
package com.example.xiezang.model

class AirdropDecordModel {
    var air_name: String? = null
    var remark: String? = null
    var createdate: String? = null
    var air_pic: String? = null
}
