/*
 * Plain holder of eight nullable strings for one synthesis entry, including start and end times.
 */
package com.example.xiezang.model

class SynthesisModel {
    var id: String? = null
    var l_name: String? = null
    var e_num: String? = null
    var stock: String? = null
    var synt_startTime: String? = null
    var synt_endTime: String? = null
    var l_pic1: String? = null
    var state: String? = null
}
