/*
 * A ViewFlipper that turns a list of strings into single-line, ellipsized text views and flips
 * between them every 3000 ms. A click on a text view is passed to the listener with that text's
 * index in the list.
 */
package com.example.xiezang.myUtils.marqueeView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * A one-line notice board that shows its texts one after another, each sliding in with the
 * animations given to startWithList.
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, textView: TextView?)
    }

    init {
        flipInterval = 3000
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces the shown texts with notices. More than one text starts the flipping.
     */
    fun startWithList(notices: List<String>, inAnimResId: Int, outAnimResId: Int) {
        // Stopping and clearing first lets the list be replaced while the views are flipping.
        stopFlipping()
        removeAllViews()
        for (position in notices.indices) {
            val textView = TextView(context)
            textView.text = notices[position]
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.gravity = Gravity.CENTER_VERTICAL or Gravity.START
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setOnClickListener {
                // The listener is read at click time, so one set after startWithList still
                // receives the clicks.
                onItemClickListener?.onItemClick(position, textView)
            }
            addView(textView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        setInAnimation(context, inAnimResId)
        setOutAnimation(context, outAnimResId)
        // A single text stays still, and an empty list shows nothing.
        if (notices.size > 1) {
            startFlipping()
        }
    }
}
