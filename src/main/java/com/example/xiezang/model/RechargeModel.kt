/*
 * Holder of a code name, a code value and an image URL; isOpen is a non-null Boolean that defaults
 * to false.
 */
package com.example.xiezang.model

class RechargeModel {
    var codeName: String? = null
    var codeValue: String? = null
    var imgUrl: String? = null
    var isOpen: Boolean = false
}
