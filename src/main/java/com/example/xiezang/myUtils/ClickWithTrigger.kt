package com.example.xiezang.myUtils

import android.view.View

/**
 * Sets a click listener that runs block at most once per time milliseconds, so a quick second
 * tap does not repeat the action.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= time) {
            lastClickTime = now
            block(this)
        }
    }
}
