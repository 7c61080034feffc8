/*
 * Groups five nullable string fields, every one null until assigned.
 */
package com.example.xiezang.model

class AuthFinalModel {
    var realAuth: String? = null
    var IdCardNum: String? = null
    var realName: String? = null
    var bankCardID: String? = null
    var cardPhone: String? = null
}
