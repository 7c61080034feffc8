/*
 * Checks the borrow rules of the two countdown views after their first tick. Each view starts from
 * a value whose last two units are 00:00, waitFor polls until none of them still ends in 00:00,
 * proving every one has ticked once, then the days:hours:minutes:seconds digits are compared and
 * the views destroyed.
 */
package com.example.xiezang.shop

import com.example.xiezang.viewone.CustomCountDownTimerView2
import com.example.xiezang.viewone.CustomCountDownTimerView3
import org.junit.Assert.assertEquals
import org.junit.Test

class CountDownTest : ShopTest() {

    /** A borrow turns 10 hours into 09, 10 days into 09, and only 00 hours into 23. */
    @Test
    fun hourAndDayUnitsBorrowToNineAndZeroHoursToTwentyThree() {
        val hours = CustomCountDownTimerView3(app, null).apply { start(0, 10, 0, 0) }
        val days = CustomCountDownTimerView2(app, null).apply { start(10, 0, 0, 0) }
        val day = CustomCountDownTimerView3(app, null).apply { start(1, 0, 0, 0) }
        // Twenty hours plus 500 ms; one tick gives 19:59:59.5, shown as 19:59:59, so the half
        // second is dropped.
        val twenty = CustomCountDownTimerView2(app, null).apply { start(20 * 3_600_000L + 500) }
        waitFor("the first tick") { listOf(hours, days, day, twenty).none { it.digits().endsWith("00:00") } }
        assertEquals("00:09:59:59", hours.digits())
        assertEquals("09:23:59:59", days.digits())
        assertEquals("00:23:59:59", day.digits())
        assertEquals("00:19:59:59", twenty.digits())
        listOf(hours, day).forEach { it.destroy() }
        listOf(days, twenty).forEach { it.destroy() }
    }
}
