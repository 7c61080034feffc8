/*
 * Holds two nullable string fields, yxgk_num and zzk_num, starting null.
 */
package com.example.xiezang.model

class CardNumModel {
    var yxgk_num: String? = null
    var zzk_num: String? = null
}
