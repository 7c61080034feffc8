package com.example.xiezang.viewone.pay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.example.xiezang.R

/**
 * Asks for the operation password at the bottom of the anchor's window; it shows itself when
 * made. "确定" hands the typed code to the callback and closes; a touch outside closes it.
 */
class PassValitationPopwindow(
    context: Context?,
    anchor: View,
    callback: OnInputNumberCodeCallback
) : PopupWindow(context) {

    interface OnInputNumberCodeCallback {
        fun onSuccess(code: String?)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_pass_validation, null)
        val etCode = view.findViewById<EditText>(R.id.et_pass_code)
        view.findViewById<TextView>(R.id.tv_pass_confirm).setOnClickListener {
            callback.onSuccess(etCode.text.toString())
            dismiss()
        }
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }
}
