/*
 * Plain holder of a single nullable string, pay_url, null by default.
 */
package com.example.xiezang.model

class SandeModel {
    var pay_url: String? = null
}
