package com.example.xiezang.model

class MyShopListModel {
    var n_id: String? = null
    var name: String? = null
    var issuer: String? = null
    var code: String? = null
    /**
     * Non-null, because MyShopListAdapter reads it into a String.
     */
    var url: String = ""
}
