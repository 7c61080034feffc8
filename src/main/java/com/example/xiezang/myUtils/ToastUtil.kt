package com.example.xiezang.myUtils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    fun showShort(context: Context?, msg: String?) {
        if (context == null) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows msg for about duration milliseconds: the toast is cancelled when the time is up.
     */
    fun show(context: Context?, msg: String?, duration: Int) {
        if (context == null) return
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.show()
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, duration.toLong())
    }
}
