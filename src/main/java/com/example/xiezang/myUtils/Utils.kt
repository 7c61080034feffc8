package com.example.xiezang.myUtils

object Utils {
    /**
     * True when str is non-empty and made of Chinese characters only.
     */
    fun isChinese(str: String): Boolean {
        return Regex("[\u4e00-\u9fa5]+").matches(str)
    }
}
