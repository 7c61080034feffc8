package com.example.xiezang.myUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {
    /**
     * Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when it is null or not in that form.
     */
    fun parseDateToLong(date: String?): Long {
        if (date == null) return 0L
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date)?.time ?: 0L
        } catch (e: ParseException) {
            e.printStackTrace()
            0L
        }
    }
}
