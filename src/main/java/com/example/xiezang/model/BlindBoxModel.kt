/*
 * Holds four nullable strings and is Serializable, so instances can pass through Java
 * serialization.
 */
package com.example.xiezang.model

import java.io.Serializable

class BlindBoxModel : Serializable {
    var b_id: String? = null
    var source_name: String? = null
    var create_time: String? = null
    var l_pic1: String? = null
}
