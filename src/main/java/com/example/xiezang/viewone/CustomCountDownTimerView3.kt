/*
 * Shows a days, hours, minutes and seconds countdown as eight single-digit text views inflated
 * into this layout, and ticks it down once a second. A start overload splits the time into tens
 * and units digits and writes them to the views. It then starts a java.util.Timer whose background
 * task posts a message to handler2, and handler2 runs countDown on its own thread. From then on
 * the displayed text is the only countdown state: each tick parses the digits back and decrements
 * them with borrows, and on finishing it zeroes the display, notifies the listener and stops
 * through destroy.
 */
package com.example.xiezang.viewone

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.xiezang.R

import java.util.Timer
import java.util.TimerTask

class CustomCountDownTimerView3(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mRootView: View
    private val tv_day_decade: TextView
    private val tv_day_unit: TextView
    private val tv_hour_decade: TextView
    private val tv_hour_unit: TextView
    private val tv_min_decade: TextView
    private val tv_min_unit: TextView
    private val tv_sec_decade: TextView
    private val tv_sec_unit: TextView

    /**
     * Digits from the last start call; they only seed the views in initTime, and countDown never
     * reads them back.
     */
    private var day_decade: Long = 0

    private var day_unit: Long = 0

    private var hour_decade: Long = 0

    private var hour_unit: Long = 0

    private var min_decade: Long = 0

    private var min_unit: Long = 0

    private var sec_decade: Long = 0

    private var sec_unit: Long = 0

    /**
     * Non-null while ticks are scheduled; start() checks it, so calling start again while running
     * only rewrites the digits and keeps the same timer.
     */
    private var timer: Timer? = null

    private var listener: TimerFinishListener? = null

    /**
     * The no-argument Handler belongs to the looper of the thread that builds the view, so ticks
     * from the Timer thread change the text views on that thread.
     */
    var handler2: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            countDown()
        }
    }

    init {
        val mLayoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = mLayoutInflater.inflate(R.layout.view_custom_count_down_timer3, this)

        tv_day_decade = mRootView.findViewById(R.id.tv_day_decade)
        tv_day_unit = mRootView.findViewById(R.id.tv_day_unit)
        tv_hour_decade = mRootView.findViewById(R.id.tv_hour_decade)
        tv_hour_unit = mRootView.findViewById(R.id.tv_hour_unit)
        tv_min_decade = mRootView.findViewById(R.id.tv_min_decade)
        tv_min_unit = mRootView.findViewById(R.id.tv_min_unit)
        tv_sec_decade = mRootView.findViewById(R.id.tv_sec_decade)
        tv_sec_unit = mRootView.findViewById(R.id.tv_sec_unit)
    }


    /**
     * 计时结束监听器
     */
    fun interface TimerFinishListener {
        fun onTimerFinish()
    }

    /**
     * 设置结束监听器
     */
    fun setTimerFinishListener(listener: TimerFinishListener?) {
        this.listener = listener
    }

    private fun start() {
        if (timer == null) {
            timer = Timer()
            // A delay of 0 makes the first tick come at once, so the shown value drops by one
            // second right after start, then every 1000 ms.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    handler2.sendEmptyMessage(0)
                }
            }, 0, 1000)
        }
    }

    /**
     * 设置总毫秒数
     *
     * @param sum
     */
    fun start(sum: Long) {

        // Integer division keeps whole seconds, then each step takes one unit as a remainder and
        // carries the rest; 90061000 ms gives 90061 s, so sec 1, min 1, hour 1, day 1.
        var sum = sum
        sum = sum / 1000

        val sec = sum % 60
        sum /= 60
        val min = sum % 60
        sum /= 60
        val hour = sum % 24
        sum /= 24
        val day = sum

        start(day, hour, min, sec)
    }

    fun start(day: Long, hour: Long, min: Long, sec: Long) {
        if (hour >= 24 || min >= 60 || sec >= 60 || day < 0 || hour < 0 || min < 0 || sec < 0) {
            throw RuntimeException("Time format is error,please check out your code")
        }

        this.day_decade = day / 10
        this.day_unit = day - day_decade * 10

        this.hour_decade = hour / 10
        this.hour_unit = hour - hour_decade * 10

        this.min_decade = min / 10
        this.min_unit = min - min_decade * 10

        this.sec_decade = sec / 10
        this.sec_unit = sec - sec_decade * 10

        initTime()
    }

    private fun initTime() {

        tv_day_decade.text = "" + day_decade
        tv_day_unit.text = "" + day_unit

        tv_hour_decade.text = "" + hour_decade
        tv_hour_unit.text = "" + hour_unit

        tv_min_decade.text = "" + min_decade
        tv_min_unit.text = "" + min_unit

        tv_sec_decade.text = "" + sec_decade
        tv_sec_unit.text = "" + sec_unit

        start()
    }


    private fun countDown(): Boolean {
        // The && chain short-circuits, so a field is only decremented when the one below it
        // borrowed. The seconds and minutes tens wrap to 5 and the hours tens to 2, so 00:00
        // minutes and seconds become 59:59.
        if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade)) {
            if (isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade)) {
                if (isDay4Unit(tv_hour_unit, tv_hour_decade) && isDay4Decade(tv_hour_decade)) {
                    // Reached only when every field borrowed, that is on the tick after the
                    // display showed all zeros; the wrapped values written above are replaced by
                    // zeros in the same call.
                    if (isDay4Unit(tv_day_unit, tv_day_decade) && isDay4Decade(tv_day_decade)) {
                        tv_day_decade.text = "0"
                        tv_day_unit.text = "0"
                        tv_hour_decade.text = "0"
                        tv_hour_unit.text = "0"
                        tv_min_decade.text = "0"
                        tv_min_unit.text = "0"
                        tv_sec_decade.text = "0"
                        tv_sec_unit.text = "0"

                        // Without a listener the count just stops.
                        listener?.onTimerFinish()

                        destroy()
                    }
                }
            }
        }
        return false
    }

    private fun isCarry4Decade(tv: TextView): Boolean {
        // parseInt needs the view to hold the number this class wrote; a result below zero means a
        // borrow.
        val number = Integer.parseInt(tv.text.toString()) - 1
        if (number < 0) {
            tv.text = "" + 5
            return true
        } else {
            tv.text = "" + number
            return false
        }
    }

    private fun isCarry4Unit(tv: TextView): Boolean {
        val number = Integer.parseInt(tv.text.toString()) - 1
        if (number < 0) {
            tv.text = "" + 9
            return true
        } else {
            tv.text = "" + number
            return false
        }
    }

    /**
     * Same, used for the hour and day units: it wraps to 3 when the tens digit shows 0 (00 hours
     * roll to 23), otherwise to 9 (10 becomes 09).
     */
    private fun isDay4Unit(tv: TextView, decade: TextView): Boolean {
        val number = Integer.parseInt(tv.text.toString()) - 1
        if (number < 0) {
            tv.text = "" + if (decade.text.toString() == "0") 3 else 9
            return true
        } else {
            tv.text = "" + number
            return false
        }
    }

    private fun isDay4Decade(tv: TextView): Boolean {
        val number = Integer.parseInt(tv.text.toString()) - 1
        if (number < 0) {
            tv.text = "" + 2
            return true
        } else {
            tv.text = "" + number
            return false
        }
    }

    fun destroy() {
        // Dropping queued ticks stops a message the timer thread already posted from changing the
        // display after this call.
        handler2.removeMessages(0)
        if (timer != null) {
            // Nulling the field lets a later start create a new Timer, since a cancelled Timer
            // cannot schedule again.
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Gives all eight digits the same size, which the TextView setter reads as sp.
     */
    fun setTextSize(textSize: Float) {
        tv_day_decade.textSize = textSize
        tv_day_unit.textSize = textSize

        tv_hour_decade.textSize = textSize
        tv_hour_unit.textSize = textSize

        tv_min_decade.textSize = textSize
        tv_min_unit.textSize = textSize

        tv_sec_decade.textSize = textSize
        tv_sec_unit.textSize = textSize
    }
}
