/*
 * Plain holder of eight nullable strings; is_exchange and begin_time are kept as text rather than
 * boolean or time types.
 */
package com.example.xiezang.model

class RealCardModel{

    var v_id: String? = null
    var v_name: String? = null
    var v_pic: String? = null
    var is_exchange: String? = null
    var p_id: String? = null
    var l_name: String? = null
    var begin_time: String? = null
    var note: String? = null
}
