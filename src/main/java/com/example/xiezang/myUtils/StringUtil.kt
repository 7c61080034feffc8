package com.example.xiezang.myUtils

object StringUtil {
    /**
     * True for null and for "".
     */
    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }
}
