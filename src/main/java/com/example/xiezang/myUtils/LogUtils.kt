package com.example.xiezang.myUtils

import android.util.Log

/**
 * The app's log lines, all under one tag.
 */
object LogUtils {
    private const val TAG = "xiezang"

    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
