/*
 * Draws a vertical picker from an ArrayWheelAdapter and turns it by touch. A GestureDetector moves
 * the pixel position on drags, starts a Scroller fling on flings, and scrolls to a tapped row.
 * setPosition clamps the position to the items and rounds it to the nearest index, and
 * changeCurrent is the only place that index changes and listeners are told. scrollToPosition and
 * the scrollStep runnable animate toward a target frame by frame, and they snap to the current
 * item's whole position when a scroll ends.
 */
package com.example.xiezang.viewone.wheelview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller

import com.example.xiezang.viewone.wheelview.adapter.ArrayWheelAdapter

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical wheel picker: shows visibleItems rows of its adapter with the current item in the
 * middle between two lines. Dragging or flinging turns the wheel, a tap on a row turns it to
 * that row, and it always settles on a whole item. Every change of the current item (also one
 * made by the code) is told to the changing listeners.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * With no adapter, or an empty one, touch falls back to View and nothing scrolls.
     */
    private var viewAdapter: ArrayWheelAdapter<*>? = null
    private val changingListeners = ArrayList<OnWheelChangedListener>()
    /**
     * Index of the item nearest the middle; only changeCurrent writes it.
     */
    private var current = 0

    /** Scroll position in pixels: item i is in the middle at i * itemHeight. */
    private var position = 0

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint()
    /**
     * Set once in init as twice the text's font spacing; once the wheel settles, position is
     * always a multiple of it.
     */
    private val itemHeight: Int
    private val scroller = Scroller(context)
    private val gestureDetector: GestureDetector

    /** Number of rows shown. */
    var visibleItems = 5
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Makes the index the current item; an index outside the adapter is ignored.
     */
    var currentItem: Int
        get() = current
        set(index) {
            if (index < 0 || index >= itemsCount()) return
            // A running fling is stopped so that it cannot carry the wheel off the new item.
            scroller.forceFinished(true)
            position = index * itemHeight
            changeCurrent(index)
            invalidate()
        }

    init {
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        textPaint.textAlign = Paint.Align.CENTER
        linePaint.color = Color.parseColor("#DDDDDD")
        linePaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        itemHeight = (textPaint.fontSpacing * 2).roundToInt()
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                scroller.forceFinished(true)
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // distanceY is the finger's last movement, reversed: dragging up by 20 pixels
                // gives +20, which moves toward later items.
                setPosition(position + distanceY.roundToInt())
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Negating the velocity matches the direction of position; the fling is bounded to
                // 0..maxPosition, and scrollStep snaps the wheel when it stops.
                scroller.fling(0, position, 0, -velocityY.roundToInt(), 0, 0, 0, maxPosition())
                startScrolling()
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Counts rows from the middle to the tap: with itemHeight 60 and a tap 130 pixels
                // below centre, 130 / 60 rounds to 2, so the target is current + 2, clamped at the
                // ends.
                val rows = ((e.y - centerY()) / itemHeight).roundToInt()
                scrollToPosition((current + rows) * itemHeight)
                return true
            }
        })
    }

    /** Moves the wheel along the scroller, one step per animation frame, then settles it. */
    private val scrollStep = object : Runnable {
        override fun run() {
            if (scroller.computeScrollOffset()) {
                setPosition(scroller.currY)
                if (scroller.isFinished) {
                    // Once a fling or scroll ends, the wheel snaps to the whole item; if it is
                    // already there, scrollToPosition posts nothing and the loop ends.
                    scrollToPosition(current * itemHeight)
                } else {
                    postOnAnimation(this)
                }
            }
        }
    }

    fun setViewAdapter(adapter: ArrayWheelAdapter<*>?) {
        viewAdapter = adapter
        scroller.forceFinished(true)
        position = current * itemHeight
        invalidate()
    }

    fun addChangingListener(listener: OnWheelChangedListener) {
        changingListeners.add(listener)
    }

    private fun centerY(): Float = paddingTop + (height - paddingTop - paddingBottom) / 2f

    private fun itemsCount(): Int = viewAdapter?.getItemsCount() ?: 0

    private fun maxPosition(): Int = maxOf(itemsCount() - 1, 0) * itemHeight

    private fun changeCurrent(index: Int) {
        if (index == current) return
        val old = current
        current = index
        // Iterating over a copy lets a listener add listeners during its callback.
        for (listener in ArrayList(changingListeners)) {
            listener.onChanged(this, old, current)
        }
    }

    /** Moves the wheel to pixel position y (kept within the items) and updates the current item. */
    private fun setPosition(y: Int) {
        if (itemsCount() == 0) return
        // For example, with itemHeight 60, position 95 gives 95 / 60 = 1.58, which rounds to
        // current item 2.
        position = y.coerceIn(0, maxPosition())
        changeCurrent((position.toFloat() / itemHeight).roundToInt())
        invalidate()
    }

    private fun scrollToPosition(y: Int) {
        if (itemsCount() == 0) return
        val target = y.coerceIn(0, maxPosition())
        // When the wheel is already in place, no scroll starts, which ends any snapping loop.
        if (target == position) return
        scroller.forceFinished(true)
        scroller.startScroll(0, position, 0, target - position, 300)
        startScrolling()
    }

    private fun startScrolling() {
        removeCallbacks(scrollStep)
        postOnAnimation(scrollStep)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || itemsCount() == 0) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking the drag away from the wheel.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        val handled = gestureDetector.onTouchEvent(event)
        val action = event.action
        // A release that the detector took as neither a fling nor a tap, with no scroll running,
        // snaps the wheel to the nearest item.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished) {
            scrollToPosition(current * itemHeight)
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, itemHeight 60, five rows and 10 pixels of padding at top and bottom ask for
        // 320 pixels; resolveSize keeps that within the parent's limit.
        val wantedHeight = itemHeight * visibleItems + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = centerY()
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val half = itemHeight / 2f
        canvas.drawLine(0f, centerY - half, width.toFloat(), centerY - half, linePaint)
        canvas.drawLine(0f, centerY + half, width.toFloat(), centerY + half, linePaint)
        val adapter = viewAdapter ?: return
        val textOffset = (textPaint.descent() + textPaint.ascent()) / 2f
        // first and last are the item indices at the top and bottom edges; one extra item on each
        // side covers partly shown rows, clipped to the adapter's range.
        val first = (position - centerY) / itemHeight
        val last = (position + centerY) / itemHeight
        for (i in maxOf(first.toInt() - 1, 0)..minOf(last.toInt() + 1, adapter.getItemsCount() - 1)) {
            val text = adapter.getItemText(i) ?: continue
            val y = centerY + i * itemHeight - position
            val distance = abs(y - centerY)
            textPaint.color = if (i == current) Color.parseColor("#333333") else Color.parseColor("#999999")
            // Alpha fades with distance from the middle but never below 20 percent: 255 at the
            // middle, and 51 at 0.8 of (centerY + half) or farther.
            textPaint.alpha = (255 * (1f - minOf(distance / (centerY + half), 0.8f))).toInt()
            // Subtracting the midpoint of ascent and descent centres the text vertically on y.
            canvas.drawText(text, 0, text.length, centerX, y - textOffset, textPaint)
        }
    }
}
