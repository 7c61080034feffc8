/*
 * Plain holder of seven nullable strings for one transfer list entry.
 */
package com.example.xiezang.model

class TransferListModel {
    var name: String? = null
    var tran_zt: String? = null
    var transfer_time: String? = null
    var account: String? = null
    var code: String? = null
    var tran_remark: String? = null
    var url: String? = null
}
