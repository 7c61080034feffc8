/*
 * Plain holder of five nullable strings describing one shop list entry.
 */
package com.example.xiezang.model

class ShopListModel {
    var p_id: String? = null
    var name: String? = null
    var issuer: String? = null
    var nums: String? = null
    var url: String? = null
}
