/*
 * Callback contract that receives a single Int through accept.
 */
package com.example.xiezang.myUtils

interface IntConsumer {
    fun accept(value:Int)
}
