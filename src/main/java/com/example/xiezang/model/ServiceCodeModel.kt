/*
 * Plain holder of three nullable strings; every field stays null until it is assigned.
 */
package com.example.xiezang.model

class ServiceCodeModel {
    var workTime: String? = null
    var weixin: String? = null
    var qrcode: String? = null
}
