/*
 * Holds five nullable string fields, including is_read kept as text.
 */
package com.example.xiezang.model

class NoticeModel {
    var doc_id: String? = null
    var title: String? = null
    var createdate: String? = null
    var is_read: String? = null
    var contents: String? = null
}
