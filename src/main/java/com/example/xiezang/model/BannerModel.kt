/*
 * Holds six nullable string fields, all initially null and freely reassignable.
 */
package com.example.xiezang.model

class BannerModel {
    var id: String? = null
    var ad_name: String? = null
    var ad_pic: String? = null
    var title: String? = null
    var createdate: String? = null
    var contents: String? = null
}
