/*
 * Shows a day, hour, minute and second countdown as eight single-digit text views and ticks it
 * down once a second. start(sum) splits milliseconds into fields, start(day, hour, min, sec)
 * checks ranges and splits each into tens and units, and initTime writes those digits and starts a
 * Timer. The timer posts a message each second to handler2, which runs countDown; countDown
 * decrements the digits with borrows, reading the current value back from the text views rather
 * than the Long fields. When every digit had to borrow, the display is zeroed, the listener is
 * told and destroy stops the timer.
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

class CustomCountDownTimerView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mRootView: View

    private var day_decade: Long = 0
    private var day_unit: Long = 0
    private var hour_decade: Long = 0
    private var hour_unit: Long  = 0
    private var min_decade: Long = 0
    private var min_unit: Long = 0
    private var sec_decade: Long  = 0
    private var sec_unit: Long  = 0
    private val tv_day_decade: TextView
    private val tv_day_unit: TextView
    private val tv_hour_decade: TextView
    private val tv_hour_unit: TextView
    private val tv_min_decade: TextView
    private val tv_min_unit: TextView
    private val tv_sec_decade: TextView
    private val tv_sec_unit: TextView
    private var timer: Timer? = null
    private var listener: TimerFinishListener? = null

    interface TimerFinishListener {
        fun onTimerFinish()
    }

    fun setTimerFinishListener(listener: TimerFinishListener?) {
        this.listener = listener
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = inflater.inflate(R.layout.view_custom_count_down_timer2, this)
        tv_day_decade = mRootView.findViewById(R.id.tv_day_decade)
        tv_day_unit = mRootView.findViewById(R.id.tv_day_unit)
        tv_hour_decade = mRootView.findViewById(R.id.tv_hour_decade)
        tv_hour_unit = mRootView.findViewById(R.id.tv_hour_unit)
        tv_min_decade = mRootView.findViewById(R.id.tv_min_decade)
        tv_min_unit = mRootView.findViewById(R.id.tv_min_unit)
        tv_sec_decade = mRootView.findViewById(R.id.tv_sec_decade)
        tv_sec_unit = mRootView.findViewById(R.id.tv_sec_unit)
    }


    private fun start() {
        if (timer == null) {
            timer = Timer()
            // Repeated starts reuse a running timer; the first tick is posted with no delay, so
            // the shown time drops by one second right away.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Timer runs this task on its own thread, so it only posts message 0 and
                    // leaves the view updates to the handler.
                    handler2.sendEmptyMessage(0)
                }
            }, 0, 1000)
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view, so countDown runs on that
     * thread.
     */
    var handler2: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            countDown()
        }
    }

    /**
     * 结束Timer
     */
    fun destroy() {
        // Drops ticks already queued so none run after the timer is cancelled; clearing timer lets
        // a later start create a new one.
        handler2.removeMessages(0)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * 启动倒计时
     */
    fun start(sum: Long){
        // Example: 90061000 ms gives sec 90061, min 1501, hour 25, day 1, then remainders 1, 1 and
        // 1, so 1 day 01:01:01 is shown; leftover milliseconds are dropped.
        val sec = sum / 1000
        val min = sec / 60
        val hour = min / 60
        val day = hour / 24
        val mSec = sec % 60
        val mMin = min % 60
        val mHour = hour % 24
        start(day, mHour, mMin, mSec)
    }

    /**
     * 启动倒计时
     * @param day
     * @param hour
     * @param min
     * @param sec
     */
    fun start(day: Long, hour: Long, min: Long, sec: Long) {
        // Negative or out-of-range fields throw; days have no upper check, so 123 days puts 12 in
        // the day tens view.
        if (hour >= 24 || min >= 60 || sec >= 60 || day < 0 || hour < 0 || min < 0 || sec < 0) {
            throw RuntimeException("Time format is error,please check out your code")
        }
        // Example: 15 gives tens 1 and units 5, since 15 - 1 * 10 = 5.
        day_decade = day / 10
        day_unit = day - day_decade * 10
        hour_decade = hour / 10
        hour_unit = hour - hour_decade * 10
        min_decade = min / 10
        min_unit = min - min_decade * 10
        sec_decade = sec / 10
        sec_unit = sec - sec_decade * 10
        initTime()
    }

    /**
     * 初始化时间
     */
    private fun initTime() {
        tv_day_decade.text = "" + day_decade.toString()
        tv_day_unit.text = "" + day_unit.toString()
        tv_hour_decade.text = "" + hour_decade.toString()
        tv_hour_unit.text = "" + hour_unit.toString()
        tv_min_decade.text = "" + min_decade.toString()
        tv_min_unit.text = "" + min_unit.toString()
        tv_sec_decade.text = "" + sec_decade.toString()
        tv_sec_unit.text = "" + sec_unit.toString()
        start()
    }


    /**
     * 倒计时计算
     */
    private fun countDown(): Boolean {

        // The && chain stops at the first digit that did not borrow, so only lower digits change
        // on a tick; from 01:00:00 the seconds and minutes wrap to 59 and the hour unit drops to
        // 0, giving 00:59:59. The whole chain is true only when every digit was already 0.
        if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade) && isCarry4Unit(tv_min_unit)
                && isCarry4Decade(tv_min_decade) && isDay4Unit(tv_hour_unit, tv_hour_decade) && isDay4Decade(tv_hour_decade)
                && isDay4Unit(tv_day_unit, tv_day_decade) && isDay4Decade(tv_day_decade)) {
            /**至此，结束定时器*/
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
        return false
    }

    // 个位减一，不足时回到9并返回true（需要借位）
    private fun isCarry4Unit(tv: TextView): Boolean {
        if (tv.text.toString().toInt() - 1 < 0) {
            tv.text = "" + 9
            return true
        } else {
            tv.text = "" + (tv.text.toString().toInt() - 1).toString()
            return false
        }
    }

    // 个位减一，不足时回到3（十位为0，00时变23）或9并返回true（需要借位）
    private fun isDay4Unit(tv: TextView, decade: TextView): Boolean {
        // This runs before the tens digit is decremented, so decade still holds the old tens value
        // when the wrap target is chosen.
        if (tv.text.toString().toInt() - 1 < 0) {
            // An hour borrow from 00 shows 23; from 10 or 20 it shows 09 or 19.
            tv.text = "" + if (decade.text.toString() == "0") 3 else 9
            return true
        } else {
            tv.text = "" + (tv.text.toString().toInt() - 1).toString()
            return false
        }
    }

    // 十位减一，不足时回到5并返回true（需要借位）
    private fun isCarry4Decade(tv: TextView): Boolean {
        if (tv.text.toString().toInt() - 1 < 0) {
            tv.text = "" + 5
            return true
        } else {
            tv.text = "" + (tv.text.toString().toInt() - 1).toString()
            return false
        }
    }

    // 十位减一，不足时回到2并返回true（需要借位）
    private fun isDay4Decade(tv: TextView): Boolean {
        if (tv.text.toString().toInt() - 1 < 0) {
            tv.text = "" + 2
            return true
        } else {
            tv.text = "" + (tv.text.toString().toInt() - 1).toString()
            return false
        }
    }

    /**
     * 设置时间文字的大小
     */
    fun setTextSize(size: Float) {
        // TextView.setTextSize(float) takes the size in sp, and all eight digits get the same
        // size.
        tv_day_decade.textSize = size
        tv_day_unit.textSize = size
        tv_hour_decade.textSize = size
        tv_hour_unit.textSize = size
        tv_min_decade.textSize = size
        tv_min_unit.textSize = size
        tv_sec_decade.textSize = size
        tv_sec_unit.textSize = size
    }
}
