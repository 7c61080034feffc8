/*
 * Plain holder of area fields that all start null, including grade, which is a boxed nullable Int
 * rather than a primitive.
 */
package com.example.xiezang.model

class Province {
    var upid: String? = null
    var areaid: String? = null
    var areaname: String? = null
    var grade: Int? = null
}
