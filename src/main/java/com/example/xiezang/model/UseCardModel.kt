/*
 * Serializable holder of four nullable strings; p_id is a String here, unlike the Int p_id in
 * SubmitOrderModel.
 */
package com.example.xiezang.model

import java.io.Serializable

class UseCardModel : Serializable {
    var v_name: String? = null
    var v_id: String? = null
    var p_id: String? = null
    var l_name: String? = null
}
