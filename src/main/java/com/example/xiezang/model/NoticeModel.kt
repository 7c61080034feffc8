package com.example.xiezang.model

class NoticeModel {
    var doc_id: String? = null
    var title: String? = null
    var createdate: String? = null
    var is_read: String? = null
    @JvmName("readIsRead")
    fun is_read(): String? = is_read
    var contents: String? = null
}
