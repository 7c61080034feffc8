package com.example.xiezang.viewone

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

class DrawLineTextView : TextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Assigning flags replaces any existing paint flags with strike-through plus
        // anti-aliasing.
        //设置中划线并加清晰
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }
}
