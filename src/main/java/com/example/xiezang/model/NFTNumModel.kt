/*
 * Holds two nullable string fields, nft_num and box_num, initially null.
 */
package com.example.xiezang.model

class NFTNumModel {
    var nft_num: String? = null
    var box_num: String? = null
}
