/*
 * Holds seven nullable string fields plus a nullable list of nested LTranBean entries of three
 * strings.
 */
package com.example.xiezang.model

class CertificateModel {
    var n_id: String? = null
    var name: String? = null
    var author: String? = null
    var issuer: String? = null
    var owner: String? = null
    var nft_id: String? = null
    var l_text: String? = null
    /**
     * Stays null until assigned, so it needs a null check before its entries are iterated.
     */
    var l_tran: List<LTranBean>? = null

    class LTranBean {
        var recipient: String? = null
        var receive_time: String? = null
        var tx_hash: String? = null
    }
}
