/*
 * Three outcomes of a payment; only the error outcome carries a nullable status message.
 */
package com.example.xiezang.myUtils.wechat

interface PayListener {
    fun onPaySuccess()
    fun onPayError(resultStatus: String?)
    fun onPayCancel()
}
