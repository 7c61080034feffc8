/*
 * Plain mutable holder of two nullable strings that implements Serializable, so instances can go
 * through Java serialization.
 */
package com.example.xiezang.model

import java.io.Serializable

class OpenBoxModel:Serializable {
    var r_name: String? = null
    var r_pic: String? = null
}
