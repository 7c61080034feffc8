/*
 * Reads the screen width in pixels from the activity's display metrics.
 */
package com.example.xiezang.myUtils

import android.app.Activity

object DeviceUtils {
    /**
     * Screen width in pixels.
     */
    fun getScreenWidth(activity: Activity): Int {
        return activity.resources.displayMetrics.widthPixels
    }
}
