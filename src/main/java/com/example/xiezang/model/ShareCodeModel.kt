/*
 * Plain holder of a single nullable url string, null by default.
 */
package com.example.xiezang.model

class ShareCodeModel {
    var url: String? = null
}
