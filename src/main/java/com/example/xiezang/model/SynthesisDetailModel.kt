/*
 * Detail holder made of nullable string fields plus a nullable list of nested material entries.
 * Counts and times such as e_num, stock and synt_startTime are stored as strings here, while each
 * material entry uses Int fields that default to 0 instead of null.
 */
package com.example.xiezang.model

class SynthesisDetailModel {
    var id: String? = null
    var l_pic1: String? = null
    var show_url: String? = null
    var l_name: String? = null
    var e_num: String? = null
    var stock: String? = null
    var display_type: String? = null
    var synt_startTime: String? = null
    var synt_endTime: String? = null
    var state: String? = null
    var is_complete: String? = null
    var l_text: String? = null
    var pro_des: String? = null
    var l_material: List<LMaterialBean>? = null

    /**
     * Referenced as SynthesisDetailModel.LMaterialBean, so a count that is never set reads as 0
     * rather than null.
     */
    class LMaterialBean {
        var id: Int = 0
        var p_id: Int = 0
        var prod_id: Int = 0
        var nums: Int = 0
        var l_name: String? = null
        var l_pic1: String? = null
        var pross_num: Int = 0
    }
}
