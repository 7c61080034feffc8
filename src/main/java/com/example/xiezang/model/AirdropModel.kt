/*
 * Pairs an integer count, defaulting to zero, with a nullable list of nested entries of four
 * nullable strings.
 */
package com.example.xiezang.model

class AirdropModel {
    var nums = 0
    var l_help: List<LHelpBean>? = null

    class LHelpBean {
        var id: String? = null
        var title: String? = null
        var describe: String? = null
        var createdate: String? = null
    }
}
